package br.com.ralronex.stubs.bancos;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** The FEBRABAN bar code and Pix (EMV) arithmetic the bank stand-ins of this package share. */
final class Febraban {

    private static final LocalDate BASE_FATOR = LocalDate.of(1997, 10, 7);

    private Febraban() {
    }

    /** FEBRABAN due-date factor: days since 1997-10-07, starting again at 1000 after 9999. */
    static String fator(LocalDate vencimento) {
        long dias = ChronoUnit.DAYS.between(BASE_FATOR, vencimento);
        return String.format("%04d", dias < 10000 ? dias : (dias - 10000) % 9000 + 1000);
    }

    /** Module 11 of the bar code (weights 2 to 9 from the right; 0, 10 and 11 give 1). */
    static String mod11(String numero) {
        return mod11(numero, true);
    }

    /** Module 11 (weights 2 to 9): of the bar code (0, 10 and 11 give 1), else of a field (above 9 gives 0). */
    static String mod11(String numero, boolean codigoBarras) {
        int soma = 0;
        for (int i = numero.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (numero.charAt(i) - '0') * peso;
        }
        int dv = 11 - soma % 11;
        if (codigoBarras) {
            return String.valueOf(dv == 0 || dv > 9 ? 1 : dv);
        }
        return String.valueOf(dv > 9 ? 0 : dv);
    }

    /** Module 10 of a field of the linha digitável. */
    static String mod10(String campo) {
        int soma = 0;
        for (int i = campo.length() - 1, peso = 2; i >= 0; i--, peso = 3 - peso) {
            int produto = (campo.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
        }
        return String.valueOf((10 - soma % 10) % 10);
    }

    static String emv(String id, String valor) {
        return id + String.format("%02d", valor.length()) + valor;
    }

    /** CRC16-CCITT (polynomial 0x1021, initial 0xFFFF) of the BR Code, in 4 hex digits. */
    static String crc16(String payload) {
        int crc = 0xFFFF;
        for (byte b : payload.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return String.format("%04X", crc & 0xFFFF);
    }

    /** The Pix copy-and-paste text (EMV) of this key, value in cents and txid, with its CRC16. */
    static String pix(String chave, long centavos, String txid) {
        String conta = emv("00", "br.gov.bcb.pix") + emv("01", chave);
        String texto = emv("00", "01") + emv("26", conta) + emv("52", "0000") + emv("53", "986")
                + emv("54", String.format("%d.%02d", centavos / 100, centavos % 100)) + emv("58", "BR")
                + emv("59", "BENEFICIARIO") + emv("60", "CIDADE") + emv("62", emv("05", txid)) + "6304";
        return texto + crc16(texto);
    }
}
