/*
 * Registers a legacy report row with plain SQL, then posts a print request carrying module, report
 * type, number and a block of KEY=VALUE lines. It expects the returned PDF to show the report's
 * description and each line. A report number with no row must be answered with 400.
 */
package br.com.ralronex.tributos.relatorios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 62 (POST /api/relatorios/imprimir-relatorio-generico): a report of the legacy report register is printed by
 * the AISE server (stand-in) with the parameters it is given; a report the register lacks is refused.
 */
class RelatorioGenericoTest extends IntegrationTest {

    private static final int RELATORIO = 6201;

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void legacyReportIsPrintedWithItsParametersAndAnUnknownOneIsRefused() throws Exception {
        // on conflict do nothing lets the insert run again over an existing row without failing.
        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, ?, "
                + "'Relação de contribuintes', 'relacao') on conflict do nothing", RELATORIO);
        // listParametros is one string with one KEY=VALUE pair per line, and each pair is expected
        // verbatim in the printed text.
        Map<String, Object> pedido = Map.of("modulo", "05", "tipoRelatorio", "SISTEMA", "relatorio", RELATORIO,
                "listParametros", "EXERCICIO=2026\nTITULO=Contribuintes do centro\n");
        try (PDDocument pdf = PDDocument.load(api.bytes(HttpMethod.POST, "/api/relatorios/imprimir-relatorio-generico",
                pedido))) {
            assertThat(new PDFTextStripper().getText(pdf))
                    .contains("Relação de contribuintes", "EXERCICIO=2026", "TITULO=Contribuintes do centro");
        }
        // No row exists for report 62019, so the request is refused with 400.
        assertThat(api.post("/api/relatorios/imprimir-relatorio-generico", Map.of("modulo", "05", "tipoRelatorio",
                "SISTEMA", "relatorio", 62019)).status()).isEqualTo(HttpStatus.BAD_REQUEST);
    }
}
