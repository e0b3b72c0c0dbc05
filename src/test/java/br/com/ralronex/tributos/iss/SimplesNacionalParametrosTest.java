/*
 * Tests the Simples Nacional parameters endpoint from start to finish. It first makes sure module
 * 05's federative-entity type parameter exists. It then posts one payload that breaks the pipe
 * rule and one that breaks the motive order, and expects a 400 with the server's message for each.
 * Finally it saves a valid payload and checks the generated file line by line. The static
 * parametros builder is shared with the other Simples tests, which use it to configure the file
 * before importing requests.
 */
package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 56 (Simples Nacional): the parameters file sent to the Receita is configured once (the first three motives
 * fixed, no "|" in any field) and generated as the pipe-separated layout: header 00, records 01-07, one record per
 * motive from 08, trailer 999.
 */
class SimplesNacionalParametrosTest extends IntegrationTest {

    @Test
    void parametersFileIsValidatedAndGeneratedInTheReceitaLayout() {
        // The parameter is created only when its lookup fails, so an existing value is left
        // untouched; when it is created, M is what the expected header carries as its third field.
        if (api.get("/api/parametros-gerais?modulo=05&parametro=SIMPLESNACTIPOENTEFEDERATIVO").status().isError()) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "SIMPLESNACTIPOENTEFEDERATIVO",
                    "valor", "M")).ok();
        }

        Map<String, Object> parametros = parametros("Pendências Cadastrais");
        // Only the sector differs from a valid payload, so the pipe check is the only reason for
        // the refusal. The expected text has escaped quotes because it is matched against the raw
        // JSON body.
        parametros.put("setor", "Fiscalização | ISS");
        Api.Response comPipe = api.post("/api/super-simples/arquivo-parametros", parametros);
        assertThat(comPipe.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(comPipe.body()).contains("O campo \\\"Setor emissor do Termo\\\" não pode conter o caractere");
        // The first motive here is the second fixed one, so the payload fails only on order.
        Api.Response foraDeOrdem = api.post("/api/super-simples/arquivo-parametros", parametros("Pendências Fiscais"));
        assertThat(foraDeOrdem.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(foraDeOrdem.body()).contains("O 1º motivo deve ser igual a: Pendências Cadastrais");

        // The first motive in lower case is accepted, so the order check ignores case. The
        // generated record 08 keeps the text exactly as sent.
        api.post("/api/super-simples/arquivo-parametros", parametros("pendências cadastrais")).ok();
        assertThat(api.get("/api/super-simples/arquivo-parametros").ok().path("motivos")).hasSize(4);

        // text/plain without a charset may be read as ISO-8859-1 by the client; the bytes are the program's UTF-8
        String corpo = api.get("/api/super-simples/arquivo-parametros/gerar").body();
        // Re-encoding each char as ISO-8859-1 gives back the original bytes one for one, and
        // decoding those as UTF-8 restores the accents. A body that already contains the accented
        // word was decoded correctly and is kept as it is.
        String arquivo = corpo.contains("PARÂMETROS") ? corpo
                : new String(corpo.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        // \R matches any line break, so the check holds whether the file ends its lines with LF or
        // CRLF.
        String[] linhas = arquivo.split("\\R");
        // prazoImpugnacao 30 is written zero-padded to three digits as 02|030. Each motive line
        // carries the next record number and its 1-based position, so four motives give records 08
        // to 11 numbered 1 to 4.
        assertThat(linhas).containsExactly(
                "00|ARQUIVO_PARÂMETROS_EMISSÃO_TI|M|7777",
                "01|Fiscalização do ISS",
                "02|030",
                "03|Prazo para impugnação do termo",
                "04|Lei Complementar 123/2006",
                "05|Maria Auditora",
                "06|Auditora Fiscal",
                "07|12345",
                "08|1|pendências cadastrais|Art. 17",
                "09|2|Pendências Fiscais|Art. 17, V",
                "10|3|Pendências Cadastrais e/ou Fiscais|Art. 17, XVI",
                "11|4|Débito com a Fazenda Municipal|Art. 17, V",
                "999");
    }

    /**
     * Returns a HashMap so callers can overwrite a field, as the pipe case does with setor. Only
     * the first of the four motives varies; the rest are fixed.
     */
    static Map<String, Object> parametros(String primeiroMotivo) {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("setor", "Fiscalização do ISS");
        parametros.put("prazoImpugnacao", 30);
        parametros.put("textoImpugnacao", "Prazo para impugnação do termo");
        parametros.put("fundamentoLegalPrazo", "Lei Complementar 123/2006");
        parametros.put("nomeAutoridadeAdministrativa", "Maria Auditora");
        parametros.put("cargoAutoridadeAdministrativa", "Auditora Fiscal");
        parametros.put("matriculaAutoridadeAdministrativa", "12345");
        parametros.put("codigoTom", "7777");
        List<Map<String, Object>> motivos = new ArrayList<>();
        motivos.add(Map.of("motivoImpedimento", primeiroMotivo, "fundamentoLegal", "Art. 17"));
        motivos.add(Map.of("motivoImpedimento", "Pendências Fiscais", "fundamentoLegal", "Art. 17, V"));
        motivos.add(Map.of("motivoImpedimento", "Pendências Cadastrais e/ou Fiscais", "fundamentoLegal", "Art. 17, XVI"));
        motivos.add(Map.of("motivoImpedimento", "Débito com a Fazenda Municipal", "fundamentoLegal", "Art. 17, V"));
        parametros.put("motivos", motivos);
        return parametros;
    }
}
