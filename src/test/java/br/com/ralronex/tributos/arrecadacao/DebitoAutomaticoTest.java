package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Job of group 29 (débito automático): a taxpayer's option of automatic debit of a debt on a bank convênio gets its
 * identification of origin, its identification is printed (T/controller) with the debt AISE finds for it, and the
 * remittance of the convênio takes the open parcels of the debts with an option.
 */
class DebitoAutomaticoTest extends DebitosTest {

    @Test
    void optionOfAutomaticDebitIsIdentifiedAndSentInTheRemittance() throws Exception {
        long entidade = entidadePrincipal();
        long divida = novaDivida("TXDAU", "Taxa em débito automático");
        long cadastro = avulso("Olga Optante", "11144477735");
        JsonNode debito = debitoManual(cadastro, divida, "TXDAU", 80.00);
        long subDivida = debito.path("subDivida").asLong();

        JsonNode convenio = Convenios.novo(api, entidade, 104, "Caixa", "Débito automático Caixa",
                Map.of("debitoAutomatico", true));
        JsonNode forma = api.post("/api/forma-pagamento", Map.of("descricao", "Parcelado", "tipoFormaPagamento", "P",
                "codigoDebitoAutomatico", "3")).ok();

        Map<String, Object> opcao = new HashMap<>();
        opcao.put("entidade", entidade);
        opcao.put("exercicio", EXERCICIO);
        opcao.put("tipoCadastro", 9);
        opcao.put("cadastroGeral", cadastro);
        opcao.put("guiaRecolhimento", divida);
        opcao.put("subDivida", subDivida);
        opcao.put("banco", Map.of("id", 104));
        opcao.put("convenio", convenio);
        opcao.put("formaPagamento", forma);
        opcao.put("agencia", "1234");
        opcao.put("identificacao", "000012345678");
        opcao.put("autorizado", true);
        opcao.put("dataAutorizacao", LocalDate.now().toString());
        JsonNode salva = api.post("/api/debito-automatico-opcao", opcao).ok();
        assertThat(salva.path("identificacaoOrigem").asText())
                .startsWith(String.format("09%013d%d%02d%02d", cadastro, EXERCICIO, divida, subDivida))
                .endsWith("3")
                .hasSize(2 + 13 + 4 + String.valueOf(divida).length() + 2 + 2);
        assertThat(salva.path("dataImplantacao").asText()).isEqualTo(LocalDate.now().toString());

        byte[] pdf = api.bytes(HttpMethod.GET, "/api/relatorios/debito-automatico?exercicio=" + EXERCICIO
                + "&tipoCadastro=AVULSO&cadastroGeral=" + cadastro + "&guiaRecolhimento=" + divida + "&subDivida="
                + subDivida + "&opcaoDebitoAutomatico=" + salva.path("id").asLong(), null);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertThat(new PDFTextStripper().getText(document)).contains("DebitoAutomatico", "Município de Teste",
                    "cadastroGeral: " + cadastro, "guiaRecolhimento: " + divida);
        }

        api.post("/api/debito-automatico-remessa/gerar-remessa", Map.of("convenio", convenio.path("convenio").asLong()))
                .ok();
        JsonNode remessas = api.get("/api/debito-automatico-opcao/consulta-remessa?search=convenio=="
                + convenio.path("convenio").asLong()).ok();
        assertThat(remessas.path("content")).hasSize(1);
        JsonNode remessa = remessas.path("content").path(0);
        assertThat(remessa.path("sequenciaArquivoEnvio").asLong()).isZero();
        assertThat(remessa.path("banco").asLong()).isEqualTo(104);
        assertThat(remessa.path("dataEmissao").asText()).isEqualTo(LocalDate.now().toString());
    }
}
