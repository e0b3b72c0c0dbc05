/*
 * Prints the full mirror of a register as a PDF and checks its extracted text. The avulso case
 * creates a register through cadastroAvulso from IntegrationTest, then reads its register number
 * from the table by idkey. The imóvel and empresa cases write the general row through cadastro()
 * and the type-specific row with plain SQL before calling the report routes. texto() fetches the
 * PDF bytes of a route and extracts their text with PDFBox.
 */
package br.com.ralronex.tributos.relatorios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.time.LocalDate;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 62 (espelhos de cadastro, T/controller): the full mirror of an avulso, an imóvel and an empresa register is
 * printed from its layout (the Crystal stand-in's generic layout) with the register's data and the entity's heading.
 */
class EspelhoCadastroTest extends IntegrationTest {

    /**
     * Reads and inserts register rows directly in the test database.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void avulsoRegisterMirrorIsPrintedWithItsData() throws Exception {
        entidadePrincipal();
        // cadastroAvulso returns the row's idkey, but the report route takes the register number
        // (cadastrogeral), hence this lookup.
        long cadastro = jdbc.queryForObject("select cadastrogeral from tribcadastrogeral where idkey = ?", Long.class,
                cadastroAvulso("Nair Espelho Costa", "80090010207"));
        // The expected text holds the report name, the entity heading, the echoed filter line with
        // tipoCadastro 9 for avulso, and the person's name and CPF.
        assertThat(texto("/api/relatorios/avulso-completo?cadastroGeral=" + cadastro)).contains(
                "CadastroAvulsoCompleto", "Município de Teste", "PFiltroRelatorio: tipoCadastro: 9, cadastroGeral: "
                        + cadastro, "Nair Espelho Costa", "80090010207");
    }

    @Test
    void imovelAndEmpresaMirrorsArePrintedWithTheirData() throws Exception {
        entidadePrincipal();
        long imovel = cadastro(1, 920101, "Otília Espelho Imóvel", "80090010400");
        // The imóvel row is keyed by the general row's idkey and repeats type 1 and number 920101;
        // its lot area of 360 and its inscrição must show in the print.
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                + " arealote, inscricaocadastral, facequadra) values (?, 1, 920101, 360, '01.02.920101', 'B')", imovel);
        long empresa = cadastro(2, 920102, "Mobílias Espelho Ltda", "80090010582");
        // The empresa row follows the same pattern with type 2; its used area of 85 is expected in
        // the print.
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                + " areautilizada, microempresa) values (?, 2, 920102, 85, 'S')", empresa);

        assertThat(texto("/api/relatorios/imobiliario-completo?tipoCadastro=IMOBILIARIO&cadastroGeral=920101"))
                .contains("Município de Teste", "Otília Espelho Imóvel", "01.02.920101", "360");
        assertThat(texto("/api/relatorios/mobiliario-completo?tipoCadastro=MOBILIARIO&cadastroGeral=920102"))
                .contains("Município de Teste", "Mobílias Espelho Ltda", "85");
    }

    /** A register of this type and number, of a new person; its id. */
    private long cadastro(int tipoCadastro, long numero, String nome, String cpf) {
        long pessoa = api.post("/api/pessoa", Map.of("nome", nome, "cnpjCpf", cpf)).ok().path("id").asLong();
        // The new idkey is the table's maximum plus 1000 (1000 on an empty table, 6000 if the
        // maximum is 5000), computed in the test because this insert uses no sequence.
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao) values (?, ?, ?, ?, 'N', 'N', ?)", id, tipoCadastro, numero, pessoa,
                LocalDate.now());
        return id;
    }

    /** The text of the PDF the route prints. */
    private String texto(String rota) throws Exception {
        // try-with-resources closes the PDDocument once its text has been extracted.
        try (PDDocument document = PDDocument.load(api.bytes(HttpMethod.GET, rota, null))) {
            return new PDFTextStripper().getText(document);
        }
    }
}
