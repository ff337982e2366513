/*
 * Reads typed values from a collection of key/value tags, all through getStringByKey, which
 * returns the first tag whose key matches and whose value is non-null. The typed readers trim and
 * parse that string and return absent when parsing fails. overwriteTag replaces every tag of a key
 * with one new tag.
 */
package com.taldatra.app.util;

import com.google.common.base.Optional;
import com.taldatra.hamp.type.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Lookups and conversions of key/value {@link Tag}s. A key's value is that of its first tag;
 * a value that does not convert counts as absent.
 */
public final class TagUtils {

    private TagUtils() {
    }

    public static boolean containsKey(final Collection<Tag> tags, final String k) {
        return getStringByKey(tags, k).isPresent();
    }

    public static boolean containsTag(final Collection<Tag> tags, final String k, final String v) {
        final Optional<String> value = getStringByKey(tags, k);
        return value.isPresent() && value.get().equals(v);
    }

    public static Optional<String> getStringByKey(final Collection<Tag> tags, final String k) {
        if (tags != null) {
            for (final Tag tag : tags) {
                // k.equals is called on the given key, so a null k throws NullPointerException; a
                // tag with a null value is skipped, so a later tag of the same key that has a
                // value is returned instead.
                if (k.equals(tag.k) && tag.v != null) {
                    return Optional.of(tag.v);
                }
            }
        }
        return Optional.absent();
    }

    public static Optional<Integer> getIntByKey(final Collection<Tag> tags, final String k) {
        final Optional<String> value = getStringByKey(tags, k);
        try {
            // Only the first matching tag is parsed: if it holds "abc", the result is absent even
            // when a later tag holds "5"; " 42 " parses to 42 after trimming.
            return value.isPresent() ? Optional.of(Integer.valueOf(value.get().trim())) : Optional.<Integer>absent();
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Long> getLongByKey(final Collection<Tag> tags, final String k) {
        final Optional<String> value = getStringByKey(tags, k);
        try {
            return value.isPresent() ? Optional.of(Long.valueOf(value.get().trim())) : Optional.<Long>absent();
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    public static Optional<Float> getFloatByKey(final Collection<Tag> tags, final String k) {
        final Optional<String> value = getStringByKey(tags, k);
        try {
            return value.isPresent() ? Optional.of(Float.valueOf(value.get().trim())) : Optional.<Float>absent();
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
    }

    /** A boolean tag is "1" or "true" for true, "0" or "false" for false. */
    public static Optional<Boolean> getBoolByKey(final Collection<Tag> tags, final String k) {
        final Optional<String> value = getStringByKey(tags, k);
        if (value.isPresent()) {
            final String v = value.get().trim();
            // Any other text, such as "yes" or "2", gives absent rather than false.
            if ("1".equals(v) || "true".equalsIgnoreCase(v)) {
                return Optional.of(Boolean.TRUE);
            } else if ("0".equals(v) || "false".equalsIgnoreCase(v)) {
                return Optional.of(Boolean.FALSE);
            }
        }
        return Optional.absent();
    }

    /** A list tag holds comma-separated ids, e.g. "4,5,6". */
    public static Optional<List<Long>> getLongListByKey(final Collection<Tag> tags, final String k) {
        final Optional<String> value = getStringByKey(tags, k);
        if (!value.isPresent()) {
            return Optional.absent();
        }
        final List<Long> ret = new ArrayList<>();
        try {
            // Empty pieces are skipped, so "4,,5," gives [4, 5] and "" gives a present empty list,
            // while any non-numeric piece makes the whole result absent.
            for (final String s : value.get().split(",")) {
                if (!s.trim().isEmpty()) {
                    ret.add(Long.valueOf(s.trim()));
                }
            }
        } catch (final NumberFormatException e) {
            return Optional.absent();
        }
        return Optional.of(ret);
    }

    /** Replaces the tags with the new tag's key by the new tag. */
    public static void overwriteTag(final Collection<Tag> tags, final Tag tag) {
        final Iterator<Tag> it = tags.iterator();
        while (it.hasNext()) {
            // Every tag with the key is removed, not just the first, so afterwards the collection
            // holds exactly one tag of that key; the new tag goes in through Collection.add, which
            // puts it at the end of a list.
            if (tag.k.equals(it.next().k)) {
                it.remove();
            }
        }
        tags.add(tag);
    }

    public static void overwriteTag(final Collection<Tag> tags, final String k, final String v) {
        final Tag tag = new Tag();
        tag.k = k;
        tag.v = v;
        overwriteTag(tags, tag);
    }
}
