package br.com.ralronex.tributos.relatorios;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Group 62 (espelhos de cadastro, T/controller): the full mirror of an avulso register is printed from its layout
 * (the Crystal stand-in's generic layout) with the register's data and the entity's heading.
 */
class EspelhoCadastroTest extends IntegrationTest {

    @Test
    void avulsoRegisterMirrorIsPrintedWithItsData() throws Exception {
        entidadePrincipal();
        long cadastro = cadastroAvulso("Nair Espelho Costa", "80090010207");
        byte[] pdf = api.bytes(HttpMethod.GET, "/api/relatorios/avulso-completo?cadastroGeral=" + cadastro, null);
        try (PDDocument document = PDDocument.load(pdf)) {
            String texto = new PDFTextStripper().getText(document);
            assertThat(texto).contains("CadastroAvulsoCompleto", "Município de Teste", "PFiltroRelatorio: tipoCadastro: 9, "
                    + "cadastroGeral: " + cadastro, "Nair Espelho Costa", "80090010207");
        }
    }
}
