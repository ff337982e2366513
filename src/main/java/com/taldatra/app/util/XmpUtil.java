package com.taldatra.app.util;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the XMP metadata that a JPEG file carries in its APP1 segment (e.g. the panorama
 * projection of a 360 photo).
 */
public final class XmpUtil {

    private static final int M_SOI = 0xd8;
    private static final int M_APP1 = 0xe1;
    private static final int M_SOS = 0xda;
    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";

    private XmpUtil() {
    }

    /**
     * @param filename a JPEG file
     * @return its XMP metadata, or empty metadata if it has none or cannot be read
     */
    public static XMPMeta extractOrCreateXMPMeta(final String filename) {
        try (InputStream is = new FileInputStream(filename)) {
            final byte[] xmp = findXmpSegment(new DataInputStream(is));
            if (xmp != null) {
                return XMPMetaFactory.parseFromBuffer(xmp);
            }
        } catch (final IOException | XMPException e) {
            // fall through to empty metadata
        }
        return XMPMetaFactory.create();
    }

    /** @return the XMP packet of the first APP1 XMP segment before the image data, or null */
    private static byte[] findXmpSegment(final DataInputStream in) throws IOException {
        if (in.readUnsignedByte() != 0xff || in.readUnsignedByte() != M_SOI) {
            return null;
        }
        final byte[] header = XMP_HEADER.getBytes(StandardCharsets.US_ASCII);
        while (true) {
            int marker = in.readUnsignedByte();
            if (marker != 0xff) {
                return null;
            }
            while (marker == 0xff) {
                marker = in.readUnsignedByte();
            }
            if (marker == M_SOS) {
                return null;
            }
            final int length = in.readUnsignedShort() - 2;
            final byte[] data = new byte[length];
            in.readFully(data);
            if (marker == M_APP1 && length > header.length && startsWith(data, header)) {
                final byte[] packet = new byte[length - header.length];
                System.arraycopy(data, header.length, packet, 0, packet.length);
                return packet;
            }
        }
    }

    private static boolean startsWith(final byte[] data, final byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
