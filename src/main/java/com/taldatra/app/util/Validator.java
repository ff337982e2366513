package com.taldatra.app.util;

import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.Track;

import java.util.Collection;

/**
 * <p>Static methods for comparing and validating objects. The validation methods throw a HAMPUserException naming the offending parameter if anything is wrong.</p>
 */
public final class Validator {
    /**
     * Check that two Tracks are equal.
     * @param atrack a Track
     * @param btrack another Track
     * @return true if the two Tracks are equal (attributes and relationships)
     * @throws NullPointerException if either parameter is {@code null}
     */
    public static boolean tracksEqual(Track atrack, Track btrack) {
        // check attributes
        if (atrack.id != btrack.id) return false;
        if (atrack.owner_id != btrack.owner_id) return false;
        // check string attributes
        if (!atrack.name.equals(btrack.name)) return false;
        // Throws NullPointerException if atrack's name or description is null. A null in btrack
        // only makes the result false.
        if (!atrack.description.equals(btrack.description)) return false;
        // check relationships
        if (!resourceListsMatchInAnyOrder(atrack.resources, btrack.resources)) return false;
        // Resources, tags and selector ids are compared without regard to order; pathpoints below
        // must match in order.
        if (!tagListsMatchInAnyOrder(atrack.tags, btrack.tags)) return false;
        if (!longListsMatchInAnyOrder(atrack.selector_ids, btrack.selector_ids)) return false;
        // check trackpath
        if (atrack.isSetPath() && atrack.path.isSetPathpoints()) { // atrack has pathpoints
            // These two checks make pathpoint presence symmetric: both tracks must have pathpoints
            // or both must lack them. A path with no pathpoints counts the same as no path.
            if (!btrack.isSetPath() || !btrack.path.isSetPathpoints()) return false;
        }
        if (!atrack.isSetPath() || !atrack.path.isSetPathpoints()) { // atrack has no pathpoints
            if (btrack.isSetPath() && btrack.path.isSetPathpoints()) return false;
        }
        if (atrack.isSetPath() && atrack.path.isSetPathpoints()) { // atrack has pathpoints
            if (btrack.isSetPath() && btrack.path.isSetPathpoints()) {
                // Pathpoints are compared position by position, so a reversed track with the same
                // points is not equal.
                if (!(atrack.path.getPathpointsSize() == btrack.path.getPathpointsSize())) return false; // number of pathpoints matches
                for (int i = 0; i < atrack.path.getPathpointsSize(); i++) {
                    if (!atrack.path.pathpoints.get(i).equals(btrack.path.pathpoints.get(i))) return false; // each pathpoint equals the one in the same position
                }
            }
        }
        // check sync metadata
        boolean adeleted = (atrack.isSetDeleted() && atrack.deleted > 0l);
        // An unset deleted field and a value of 0 or less both count as not deleted. Only that
        // flag is compared, so deleted values of 5 and 9 are equal.
        boolean bdeleted = (btrack.isSetDeleted() && btrack.deleted > 0l);
        if (!(adeleted == bdeleted)) return false;
        return true; // everything matches
    }

    /**
     * Checks that the collections contain the same Longs, regardless of order.
     * Both lists MUST NOT CONTAIN NULL POINTERS.
     * @param alist one list of Longs
     * @param blist another list of Longs
     * @return true if the lists contain the same Longs, or if both lists are null. false if one list is null and the other is not.
     */
    public static boolean longListsMatchInAnyOrder(Collection<Long> alist, Collection<Long> blist) {
        if ((alist == null) && (blist == null)) return true;
        if ((alist == null) || (blist == null)) return false;
        // With equal sizes, every element of alist must occur somewhere in blist. Counts are not
        // compared, so [1, 1, 2] matches [1, 2, 2]. Cost grows with the product of the two sizes.
        if (alist.size() != blist.size()) return false;
        for(Long ares : alist) {
            boolean resfound = false;
            for(Long bres : blist) {
                if (ares.equals(bres)) {
                    resfound = true;
                    break;
                }
            }
            if (!resfound) return false;
        }
        return true;
    }

    /**
     * Compares two Resources.
     * @param ares a Resource
     * @param bres a Resource
     * @return true if the resources were equal (attributes and relationships)
     * @throws NullPointerException if either parameter is {@code null}
     */
    public static boolean resourcesEqual(Resource ares, Resource bres) {
        // check attributes
        if (ares.id != bres.id) return false;
        if (ares.changeset_id != bres.changeset_id) return false;
        if (ares.owner_id != bres.owner_id) return false;
        // check other metadata
        if (!ares.mime.equals(bres.mime)) return false;
        if (!(ares.width_px == bres.width_px)) return false;
        if (!(ares.height_px == bres.height_px)) return false;
        if (!(ares.sizebytes == bres.sizebytes)) return false;
        // check fields
        if (!tagListsMatchInAnyOrder(ares.tags, bres.tags)) return false;
        // Preview and full must each be present on both resources or absent on both. When present,
        // their Data values are compared with equals.
        if (ares.isSetPreview() && bres.isSetPreview()) {
            if (!ares.preview.equals(bres.preview)) return false;
        } else if (!ares.isSetPreview() && !bres.isSetPreview()) {
            // do nothing, both resources are missing previews
        } else return false; // previews must be both missing or both present
        if (ares.isSetFull() && bres.isSetFull()) {
            if (!ares.full.equals(bres.full)) return false;
        } else if (!ares.isSetFull() && !bres.isSetFull()) {
            // do nothing, both resources are missing full
        } else return false; // full must be both missing or both present;
        // check sync metadata
        boolean adeleted = (ares.isSetDeleted() && ares.deleted > 0l);
        boolean bdeleted = (bres.isSetDeleted() && bres.deleted > 0l);
        // This is checked before the nested resource lists, which recurse back into this method
        // through resourceListsMatchInAnyOrder.
        if (!(adeleted == bdeleted)) return false;
        // check relationships
        if (!resourceListsMatchInAnyOrder(ares.resources, bres.resources)) return false;
        return true; // everything matches
    }

    /**
     * Checks that the collections contain the same Resources, regardless of order.
     * Both lists MUST NOT CONTAIN NULL POINTERS.
     * @param alist one list of Resources
     * @param blist another list of Resources
     * @return true if the lists contain the same Resources, or both lists are null. false if one list is null and the other is not.
     */
    public static boolean resourceListsMatchInAnyOrder(Collection<Resource> alist, Collection<Resource> blist) {
        if ((alist == null) && (blist == null)) return true;
        if ((alist == null) || (blist == null)) return false;
        // This is the same one-way containment as longListsMatchInAnyOrder. Each element of alist
        // needs a resourcesEqual partner in blist, and duplicates are not counted.
        if (alist.size() != blist.size()) return false;
        for(Resource ares : alist) {
            boolean resfound = false;
            for(Resource bres : blist) {
                if (resourcesEqual(ares, bres)) {
                    resfound = true;
                    break;
                }
            }
            if (!resfound) return false;
        }
        return true;
    }

    /**
     * Checks that the collections contain the same Tags, regardless of order.
     * Both collections MUST NOT CONTAIN NULL POINTERS.
     * @param alist one list of Tags
     * @param blist another list of Tags
     * @return true if the lists contain the same Tags, or if both lists are null. false if one list is null and the other is not.
     */
    public static boolean tagListsMatchInAnyOrder(Collection<Tag> alist, Collection<Tag> blist) {
        if ((alist == null) && (blist == null)) return true;
        if ((alist == null) || (blist == null)) return false;
        if (alist.size() != blist.size()) return false;
        for(Tag atag : alist) {
            boolean tagfound = false;
            for(Tag btag : blist) {
                // A tag matches only if key, value and deleted flag all agree, so a deleted tag
                // and a live tag with the same key and value do not match. Throws if atag's k or v
                // is null.
                if ((atag.k.equals(btag.k)) && (atag.v.equals(btag.v))) {
                    boolean adel = false;
                    boolean bdel = false;
                    if ((atag.isSetDeleted()) && (atag.deleted > 0L)) adel = true;
                    if ((btag.isSetDeleted()) && (btag.deleted > 0L)) bdel = true;
                    if (adel == bdel) { // tag key, value, and deleted all match
                        tagfound = true;
                        break; // stop searching
                    }
                }
            }
            if (!tagfound) return false;
        }
        return true;
    }

    /**
     * Check a Point name for valid length as well as for valid format (regex)
     * @param name
     * @throws HAMPUserException
     */
    public static void validatePointTitle(String name) throws HAMPUserException {
        // A null name throws NullPointerException. Lengths count UTF-16 chars, so one emoji plus
        // one letter has length 3 and passes.
        if (name.length() < 3) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_SHORT);
            e.parameter = "Point.name";
            throw e;
        }
        if (name.length() > 27) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
            e.parameter = "Point.name";
            throw e;
        }
        
        // Length is already 3–27 here, so only the character class matters. It rejects control
        // characters, including tab and newline, and the Unicode line and paragraph separators.
        if(!name.matches("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")) {
             // forbid unicode code points of control or line-break or paragraph-break
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
            e.parameter = "Point.name";
            throw e;
        }
    }
    
    /**
     * General String field validation. Checks min and max length and format.
     * @param value
     * @throws HAMPUserException
     */
    private static void validateStringAttribute(String value, String parameter) throws HAMPUserException {
        // A null value throws NullPointerException rather than HAMPUserException. The accepted
        // length is 1 to 4096 chars.
        if (value.length() <= 0) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_SHORT);
            e.parameter = parameter;
            throw e;
        }
        if (value.length() > 4096) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
            e.parameter = parameter;
            throw e;
        }
        // This is the same character rule as for point titles. A newline or tab gives
        // BAD_DATA_FORMAT, so multi-line content must go through validateStringText.
        if(!value.matches("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")) {
            // forbid unicode code points of control or line-break or paragraph-break
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
            e.parameter = parameter;
            throw e;
        }
    }
    
    /**
     * General paragraph or word processor-style text validation.
     * Checks for min strlen > 0 and 30,000 characters max.
     * @param value
     * @throws HAMPUserException 
     */
    public static void validateStringText(String value, String parameter) throws HAMPUserException {
        // Any content is accepted, including newlines and control characters. Only the length, 1
        // to 30000 chars, is enforced.
        if (value.length() <= 0) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_SHORT);
            e.parameter = parameter;
            throw e;
        }
        if (value.length() > 30000) {
            final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
            e.parameter = parameter;
            throw e;
        }
        // no format restriction on text
    }
    
    /**
     * Checks the key and value of each Tag for valid length and format;
     * the value of a 'description' tag is checked as text instead.
     * @param tags 
     */
    public static void validateTags(Collection<Tag> tags) throws HAMPUserException {
        // A null collection passes; a null element throws NullPointerException.
        if (tags != null) {
            for(Tag tag : tags) {
                // The key match is exact and case-sensitive, so a "Description" key is checked as
                // an ordinary attribute and its value cannot hold newlines. Failures here report
                // "Description", not "Tag.v".
                if ("description".equals(tag.k)) {
                    validateStringText(tag.v, "Description");
                } else {
                    validateStringAttribute(tag.k, "Tag.k");
                    validateStringAttribute(tag.v, "Tag.v");
                }
            }
        }
    }
    
    /**
     * Validates Resources by checking the mime string, main and preview
     * object data, and the data hash.
     * @param resources
     * @throws HAMPUserException 
     */
    public static void validateResources(Collection<Resource> resources) throws HAMPUserException {
        // A null collection passes, and validateResource skips null elements.
        if (resources != null) {
            for(Resource resource : resources) {
                validateResource(resource);
            }
        }
    }
    
    /**
     * A null resource or a null mime passes; only the fields that are present are checked.
     */
    public static void validateResource(Resource resource) throws HAMPUserException {
        if (resource != null) {
            if (resource.mime != null) {
                // "a/b" is the shortest value the pattern below accepts, which matches this 3-char
                // minimum.
                if (resource.mime.length() < 3) {
                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_SHORT);
                    e.parameter = "Resource.mime";
                    throw e;
                }
                if (resource.mime.length() > 255) {
                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
                    e.parameter = "Resource.mime";
                    throw e;
                }
                if (!resource.mime.matches("^[A-Za-z]+/[A-Za-z0-9._+-]+$")) {
                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
                    e.parameter = "Resource.mime";
                    throw e;
                }
            }
            // validateData runs first and already rejects a bad hash length or an oversized body
            // for both parts. Those failures therefore report "Data.hash" or "Data.data" rather
            // than the Resource names below.
            validateData(resource.full);
            validateData(resource.preview);
            if (resource.full != null) {
                if (resource.full.getBodyHash().length != 16) {
                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
                    e.parameter = "Resource.Full.BodyHash";
                    throw e;
                }
                if (resource.full.getBody() != null) {
	                // 104857600 bytes is 100 × 1024 × 1024, a 100 MiB cap.
	                if (resource.full.getBody().length > 104857600) {
	                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
	                    e.parameter = "Resource.Full.Body";
	                    throw e;
	                }
                }
            }
            if (resource.preview != null) {
                if (resource.preview.getBody() != null) {
	                if (resource.preview.getBodyHash().length != 16) {
	                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
	                    e.parameter = "Resource.Preview.BodyHash";
	                    throw e;
	                }
                }
                if (resource.preview.getBody() != null && resource.preview.getBody().length > 104857600) {
                    final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
                    e.parameter = "Resource.Preview.Body";
                    throw e;
                }
            }
            // ignore all other fields
        }
    }
    
    /**
     * A null Data passes. The hash must be exactly 16 bytes even when the body is absent, and a
     * null hash array throws NullPointerException.
     */
    private static void validateData(Data data) throws HAMPUserException {
        if (data != null) {
            if (data.getBodyHash().length != 16) {
                final HAMPUserException e = new HAMPUserException(HAMPErrorCode.BAD_DATA_FORMAT);
                e.parameter = "Data.hash";
                throw e;
            }
            if (data.getBody() != null) {
	            if (data.getBody().length > 104857600) {
	                final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
	                e.parameter = "Data.data";
	                throw e;
	            }
            }
            // size is checked on its own, so a declared size over 100 MiB fails even when the body
            // is null or smaller.
            if (data.size > 104857600) {
                final HAMPUserException e = new HAMPUserException(HAMPErrorCode.LEN_TOO_LONG);
                e.parameter = "Data.data";
                throw e;
            }
        }
    }
}
