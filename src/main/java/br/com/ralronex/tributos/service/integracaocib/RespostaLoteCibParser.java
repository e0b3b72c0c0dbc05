/*
 * Turns the bytes of a CIB response file into a list of ResultadoItemRespostaCibDTO. parsear uses
 * isZip to look at the leading bytes: ZIP content goes through extrairPrimeiroArquivoDoZip, and
 * anything else is decoded directly as UTF-8. The text is then read by Jackson as a JSON array.
 * Unzip failures and JSON failures both surface as EloValidationException carrying the underlying
 * message.
 */
package br.com.ralronex.tributos.service.integracaocib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.lotecib.ResultadoItemRespostaCibDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Converte o conteúdo de resposta do CIB em lista de
 * {@link ResultadoItemRespostaCibDTO}. Detecta automaticamente se o conteúdo é ZIP (magic bytes
 * {@code 50 4B 03 04}) ou JSON puro — descompacta apenas o primeiro arquivo do ZIP.
 */
@Component
@AllArgsConstructor
public class RespostaLoteCibParser {

    private static final byte[] ZIP_MAGIC_BYTES = new byte[]{0x50, 0x4B, 0x03, 0x04};

    private final ObjectMapper objectMapper;

    /**
     * conteudo must not be null, since isZip reads its length; an empty array is not a ZIP,
     * becomes "", and Jackson's empty-input error is reported as invalid format.
     */
    public List<ResultadoItemRespostaCibDTO> parsear(byte[] conteudo) {
        String json = isZip(conteudo) ? extrairPrimeiroArquivoDoZip(conteudo) : new String(conteudo, StandardCharsets.UTF_8);
        try {
            return objectMapper.readValue(json, new TypeReference<List<ResultadoItemRespostaCibDTO>>() {});
        } catch (JsonProcessingException e) {
            throw new EloValidationException("Arquivo de resposta do CIB em formato inválido: " + e.getMessage());
        }
    }

    private boolean isZip(byte[] conteudo) {
        // Content shorter than four bytes, such as a three-byte array, is treated as plain text
        // without indexing past its end.
        if (conteudo.length < ZIP_MAGIC_BYTES.length) {
            return false;
        }
        // Plain signed-byte comparison works because all four signature values are below 0x80.
        for (int i = 0; i < ZIP_MAGIC_BYTES.length; i++) {
            if (conteudo[i] != ZIP_MAGIC_BYTES[i]) {
                return false;
            }
        }
        return true;
    }

    private String extrairPrimeiroArquivoDoZip(byte[] conteudo) {
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(conteudo))) {
            // getNextEntry positions the stream at the first entry's data, and readAllBytes then
            // stops at the end of that entry.
            ZipEntry entry = zipInputStream.getNextEntry();
            if (entry == null) {
                throw new EloValidationException("Arquivo ZIP de resposta do CIB está vazio.");
            }
            return new String(zipInputStream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new EloValidationException("Falha ao descompactar arquivo de resposta do CIB: " + e.getMessage());
        }
    }
}
