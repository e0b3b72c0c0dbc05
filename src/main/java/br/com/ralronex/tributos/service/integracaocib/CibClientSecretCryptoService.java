/*
 * Encrypts and decrypts the CIB client secret with AES-GCM, using a key derived by PBKDF2 from the
 * configured crypto key. Each encryption draws a fresh salt and IV, so two equal secrets give
 * different outputs. The salt is stored with the ciphertext so that decryption can derive the same
 * key again.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CibClientSecretCryptoService {

    private static final String ALGORITMO_DERIVACAO_CHAVE = "PBKDF2WithHmacSHA256";
    private static final String ALGORITMO_CIFRA = "AES/GCM/NoPadding";
    private static final int TAMANHO_SALT_BYTES = 16;
    private static final int TAMANHO_IV_BYTES = 12;
    private static final int TAMANHO_CHAVE_BITS = 256;
    private static final int TAMANHO_TAG_GCM_BITS = 128;
    private static final int ITERACOES_PBKDF2 = 65536;

    /**
     * This must hold the same value at decryption as at encryption; a changed key makes stored
     * secrets fail tag verification.
     */
    @Value("${tributos.cib.crypto-key}")
    private String cryptoKey;

    public String encrypt(final String valorPlano) {
        try {
            byte[] salt = gerarBytesAleatorios(TAMANHO_SALT_BYTES);
            byte[] iv = gerarBytesAleatorios(TAMANHO_IV_BYTES);
            SecretKeySpec chave = derivarChave(salt);

            Cipher cipher = Cipher.getInstance(ALGORITMO_CIFRA);
            cipher.init(Cipher.ENCRYPT_MODE, chave, new GCMParameterSpec(TAMANHO_TAG_GCM_BITS, iv));
            // doFinal appends the 16-byte GCM tag, so a 10-byte secret gives 26 bytes here, 54
            // bytes in total with salt and IV, and 72 Base64 characters.
            byte[] cifrado = cipher.doFinal(valorPlano.getBytes(StandardCharsets.UTF_8));

            // formato gravado: salt | iv | texto cifrado
            ByteBuffer buffer = ByteBuffer.allocate(salt.length + iv.length + cifrado.length);
            buffer.put(salt).put(iv).put(cifrado);

            return Base64.getEncoder().encodeToString(buffer.array());
        } catch (GeneralSecurityException e) {
            // Only crypto errors are wrapped; a null input throws NullPointerException at
            // getBytes, and that exception is not caught here.
            throw new EloValidationException("Falha ao cifrar o client secret do CIB: " + e.getMessage());
        }
    }

    public String decrypt(final String valorCifrado) {
        try {
            byte[] bytes = Base64.getDecoder().decode(valorCifrado);
            ByteBuffer buffer = ByteBuffer.wrap(bytes);

            byte[] salt = new byte[TAMANHO_SALT_BYTES];
            byte[] iv = new byte[TAMANHO_IV_BYTES];
            // Reads 16 bytes of salt and then 12 of IV, in the same order they were written. An
            // input shorter than 28 bytes throws BufferUnderflowException, and malformed Base64
            // throws IllegalArgumentException; neither is wrapped below.
            buffer.get(salt);
            buffer.get(iv);
            byte[] cifrado = new byte[buffer.remaining()];
            buffer.get(cifrado);

            SecretKeySpec chave = derivarChave(salt);
            Cipher cipher = Cipher.getInstance(ALGORITMO_CIFRA);
            cipher.init(Cipher.DECRYPT_MODE, chave, new GCMParameterSpec(TAMANHO_TAG_GCM_BITS, iv));

            // A wrong key or altered bytes fail the GCM tag check and surface as
            // EloValidationException.
            return new String(cipher.doFinal(cifrado), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new EloValidationException("Falha ao decifrar o client secret do CIB: " + e.getMessage());
        }
    }

    private SecretKeySpec derivarChave(final byte[] salt) throws GeneralSecurityException {
        // All 65536 iterations run on every call, because each stored value carries its own salt.
        PBEKeySpec spec = new PBEKeySpec(cryptoKey.toCharArray(), salt, ITERACOES_PBKDF2, TAMANHO_CHAVE_BITS);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITMO_DERIVACAO_CHAVE);
        byte[] chaveDerivada = factory.generateSecret(spec).getEncoded();
        return new SecretKeySpec(chaveDerivada, "AES");
    }

    private byte[] gerarBytesAleatorios(final int tamanho) {
        byte[] bytes = new byte[tamanho];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
