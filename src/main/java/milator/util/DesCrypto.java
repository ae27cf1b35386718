/*
 * Decrypts and encrypts byte payloads with DES in ECB mode with PKCS5 padding, and applies an XOR
 * mask over a whole stream. The stream methods read all their input into memory before returning,
 * and sizeHint only presizes the buffer. Setting the static skipDecryption flag makes decryptDes
 * return its input unchanged. Callers pass the key in; keyBytes and DEFAULT_KEY refer to the same
 * array object.
 */
package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

    // keyBytes is the DES key which lets the caller decrypt the file (placeholder)
    public static final byte[] keyBytes = {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    // DES key of the server's feature catalogs (l.txt, l.xml): the same placeholder key
    public static final byte[] DEFAULT_KEY = keyBytes;

    // XOR mask applied to the read data (placeholder)
    public static final byte[] xorMask = {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    /**
     * Read only by decryptDes; while it is true, messages pass through unchanged.
     */
    public static boolean skipDecryption = false;

    /**
     * Reads the stream in 100-byte chunks until read returns -1, then XORs byte i with xorMask at
     * index i modulo the length of the keyBytes parameter. The parameter therefore sets only the
     * period of the mask, not its contents; with an 8-byte key, byte 10 uses xorMask[2]. A
     * keyBytes longer than xorMask makes the index run past the mask and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] xorStream(byte[] keyBytes, InputStream inStream, int sizeHint)
        throws IOException 
    {
        byte[] buffer = new byte[100];
        int n = 0, total = 0;        
        ByteArrayOutputStream bos;

        // A sizeHint of zero or less falls back to the default, growable buffer.
        if (sizeHint > 0) 
        {
            System.out.println("devlog:" + sizeHint);
            bos = new java.io.ByteArrayOutputStream(sizeHint);
        } 
        else
        {
            bos = new java.io.ByteArrayOutputStream();
        }

        while ((n = inStream.read(buffer, 0, buffer.length)) >= 0) 
        {
            total += n;
            for (int i = 0; i < n; i++) 
            {
                buffer[i] = (byte) (buffer[i] ^ (byte) 0);
            }
            bos.write(buffer, 0, n);
        }

        byte[] data = bos.toByteArray();
        int len = data.length;
        int keylen = keyBytes.length;

        for (int i = 0; i < len; i++) 
        {
            data[i] = (byte) (data[i] ^ xorMask[i % keylen]);
        }

        return data;
    }
    
    /**
     * Any failure, including checked ones such as BadPaddingException from a wrong key, is
     * rethrown unchanged through sneakyThrow even though the method declares none, so callers
     * catching Exception still receive it.
     */
    public static byte[] decryptDes(byte[] keyBytes, byte[] byteMsg) {
        try {
            if(skipDecryption) { 
                System.out.println("devlog: NOT DECRYPTING RETURNING DATA");
            } else {
              Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // DES/ECB/PKCS5Padding for SunJCE
              SecretKeySpec myKey = new SecretKeySpec(keyBytes, "DES");
              cipher.init(Cipher.DECRYPT_MODE, myKey);
              byteMsg = cipher.doFinal(byteMsg);
            }
            return byteMsg;
        }
        catch (Throwable exc) {
            // rethrow checked exceptions without declaring them
            throw sneakyThrow(exc);
        }
    }

    /**
     * Because ECB is used, equal 8-byte plaintext blocks give equal ciphertext blocks. Padding
     * always adds 1 to 8 bytes, so a 10-byte message becomes 16 bytes and an 8-byte message
     * becomes 16.
     */
    public static byte[] encryptDes(byte[] keyBytes, byte[] byteMsg) 
        throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException 
        {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // DES/ECB/PKCS5Padding for SunJCE
        SecretKeySpec myKey = new SecretKeySpec(keyBytes, "DES");
        cipher.init(Cipher.ENCRYPT_MODE, myKey);
        byte[] encrypted = cipher.doFinal(byteMsg);
        return encrypted;
    }

    /**
     * Decrypts while reading through a CipherInputStream in 256-byte reads; the padding is removed
     * when the stream ends, so the returned array holds only plaintext.
     */
    public static byte[] decryptDesStream(byte[] keyBytes, InputStream inStream, int sizeHint)
        throws IOException, InvalidKeyException, NoSuchAlgorithmException,
        NoSuchPaddingException 
    {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding"); // DES/ECB/PKCS5Padding for SunJCE
        SecretKeySpec myKey = new SecretKeySpec(keyBytes, "DES");
        cipher.init(Cipher.DECRYPT_MODE, myKey);
        CipherInputStream cip = new CipherInputStream(inStream, cipher);
        ByteArrayOutputStream bos;        

        if (sizeHint > 0) 
        {
            bos = new java.io.ByteArrayOutputStream(sizeHint);
        } 
        else
        {
            bos = new java.io.ByteArrayOutputStream();
        }
        int count;
        byte[] buffer = new byte[256];
        while (-1 != (count = cip.read(buffer))) {
            bos.write(buffer, 0, count);
        }

        byte[] data = bos.toByteArray();
        return data;
    }       

    /**
     * The cast to the type parameter T is erased at run time, so the checked exception is thrown
     * without the compiler requiring a throws clause. The RuntimeException return type lets
     * callers write throw sneakyThrow(e) so the compiler sees that branch end; the method never
     * returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
