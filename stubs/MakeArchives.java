/*
 * Writes the placeholder game archives A, jni and B into stubs/assets. The real archives can't be
 * had here. Each is a RAR 4 archive of stored entries, encrypted with AES under AesKeyHolder.key,
 * as ArchiveExtractor.openDecryptedAsset reads it. Run from the project root:
 *     java stubs/MakeArchives.java
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class MakeArchives {

    public static void main(String[] args) throws Exception {
        Map<String, byte[]> a = new LinkedHashMap<>();
        a.put("retro.cfg", text("video_smooth = \"false\"\ninput_overlay_enable = \"true\"\n"));
        Map<String, byte[]> jni = new LinkedHashMap<>();
        jni.put("cores\\pcsx_rearmed.so", text("placeholder emulator core\n"));
        Map<String, byte[]> b = new LinkedHashMap<>();
        b.put("roms\\game.bin", text("placeholder game image\n"));
        b.put("ad\\ads.json", text("[{\"n\":\"House ad: Racing\",\"a\":\"Install\",\"i\":\"ad1.png\",\"l\":\"https://example.com/ad1\"},"
                + "{\"n\":\"House ad: Puzzle\",\"a\":\"Play now\",\"i\":\"ad2.png\",\"l\":\"https://example.com/ad2\"}]\n"));
        b.put("ad\\ad1.png", icon(new Color(0xE65100)));
        b.put("ad\\ad2.png", icon(new Color(0x1565C0)));
        write("A", a);
        write("jni", jni);
        write("B", b);
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A solid disc on a white square. */
    static byte[] icon(Color color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 48, 48);
        g.setColor(color);
        g.fillOval(4, 4, 40, 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void write(String name, Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream rar = new ByteArrayOutputStream();
        rar.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        block(rar, 0x73, 0, new byte[6], null);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] data = e.getValue();
            byte[] fileName = text(e.getKey());
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, data.length, 4);          // packed size
            le(h, data.length, 4);          // unpacked size
            h.write(0);                     // host OS: MS-DOS, so paths use backslashes
            le(h, crc.getValue(), 4);
            le(h, 0x5A210000L, 4);          // DOS date: 2025-01-01
            h.write(20);                    // version needed: 2.0
            h.write(0x30);                  // method: store
            le(h, fileName.length, 2);
            le(h, 0x20, 4);                 // attributes: archive
            h.write(fileName);
            block(rar, 0x74, 0x8000, h.toByteArray(), data);
        }
        block(rar, 0x7B, 0x4000, new byte[0], null);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(text("veldeza-archives"), "AES"));
        Files.write(Path.of("stubs/assets", name), cipher.doFinal(rar.toByteArray()));
    }

    /** A header block: CRC, type, flags, size, then the fields, then any data. */
    static void block(ByteArrayOutputStream out, int type, int flags, byte[] fields, byte[] data) throws Exception {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + fields.length, 2);
        h.write(fields);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        le(out, crc.getValue(), 2);
        h.writeTo(out);
        if (data != null) {
            out.write(data);
        }
    }

    static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)));
        }
    }
}
