package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Jobs of group 5 (baixa Sanepar) and REST group 71: a file of taxes collected in the water bill (arrecadação layout)
 * is imported (IMPORTACAO_ARQUIVO_BAIXA_SANEPAR), each of its matrículas gets an avulso register of the payer on
 * verification (VERIFICACAO_ARQUIVO_BAIXA_SANEPAR), and processing (PROCESSAMENTO_ARQUIVO_BAIXA_SANEPAR) launches a
 * debt of the configured dívida, its boleto and the payment of each line; the same file is refused a second time.
 */
class BaixaSaneparTest extends DebitosTest {

    @Test
    void waterBillFileIsImportedVerifiedAndSettled() throws Exception {
        long entidade = entidadePrincipal();
        long divida = dividaComBoleto("SANEP");
        configuracao(entidade, divida, "SANEP");

        long base = System.currentTimeMillis() % 10_000_000L;
        String hoje = LocalDate.now().toString();
        // the payers are people of the register already (a new one would be sent to the AISE people's register)
        api.post("/api/pessoa", Map.of("nome", "Ana Sanepar", "cnpjCpf", cpfDe(base))).ok();
        api.post("/api/pessoa", Map.of("nome", "Bruno Sanepar", "cnpjCpf", cpfDe(base + 1))).ok();
        String arquivo = linha(base, "Ana Sanepar", 1250) + "\n" + linha(base + 1, "Bruno Sanepar", 3075) + "\n";
        JsonNode baixa = fiscal().upload("/api/baixa-sanepar/importar", "file", "sanepar.txt",
                arquivo.getBytes(StandardCharsets.UTF_8), Map.of("tipo", "ARRECADACAO", "dataLancamento", hoje)).ok();
        long id = baixa.path("id").asLong();
        completed(JobType.IMPORTACAO_ARQUIVO_BAIXA_SANEPAR);
        assertThat(values(api.get("/api/baixa-sanepar/" + id + "/itens?sort=linha").ok().path("content"), "valor"))
                .containsExactly("12.5", "30.75");

        api.post("/api/baixa-sanepar/" + id + "/itens/verificar", null).ok();
        completed(JobType.VERIFICACAO_ARQUIVO_BAIXA_SANEPAR);
        assertThat(values(api.get("/api/baixa-sanepar/" + id + "/itens?sort=linha").ok().path("content"), "mensagem"))
                .containsExactly("Apto para baixa", "Apto para baixa");
        assertThat(jdbc.queryForList("select count(*) from tribcadastrovinculosanepar where matricula in (?, ?)", Long.class,
                String.format("%08d", base), String.format("%08d", base + 1))).containsExactly(2L);

        fiscal().post("/api/baixa-sanepar/" + id + "/itens/baixar", null).ok();
        completed(JobType.PROCESSAMENTO_ARQUIVO_BAIXA_SANEPAR);
        JsonNode itens = api.get("/api/baixa-sanepar/" + id + "/itens?sort=linha").ok().path("content");
        assertThat(values(itens, "mensagem")).containsExactly("Pago", "Pago");

        assertThat(api.upload("/api/baixa-sanepar/importar", "file", "sanepar-de-novo.txt",
                arquivo.getBytes(StandardCharsets.UTF_8), Map.of("tipo", "ARRECADACAO", "dataLancamento", hoje)).body())
                .contains("Esse arquivo já foi importado no lote " + id);
    }

    /** The exercise's Sanepar configuration (one per exercise: updated when it exists) on a new convênio. */
    private void configuracao(long entidade, long divida, String tributo) {
        JsonNode convenio = Convenios.novo(api, entidade, 1, "Banco do Brasil", "Convênio Sanepar", Map.of());
        JsonNode atual = api.get("/api/sanepar-configuracao/" + entidade + "/" + EXERCICIO).ok();
        Map<String, Object> configuracao = new HashMap<>();
        if (atual.has("id")) {
            configuracao.put("id", atual.path("id").asLong());
        }
        configuracao.put("entidade", entidade);
        configuracao.put("exercicio", EXERCICIO);
        configuracao.put("convenio", Map.of("id", convenio.path("id").asLong()));
        Map<String, Object> dividaConfigurada = Map.of("id", jdbc.queryForObject("select idkey from tribguiarecolhimento"
                + " where exercicio = ? and guiarecolhimento = ?", Long.class, EXERCICIO, divida), "divida", divida,
                "entidade", entidade, "exercicio", EXERCICIO);
        Map<String, Object> tributoConfigurado = Map.of("id", jdbc.queryForObject("select max(id) from tribreceita"
                + " where exercicio = ? and receita = ?", Long.class, EXERCICIO, tributo), "tributo", tributo,
                "entidade", entidade, "exercicio", EXERCICIO);
        for (String tipo : new String[] {"Arrecadacao", "Multa"}) {
            configuracao.put("divida" + tipo, dividaConfigurada);
            configuracao.put("tributo" + tipo, tributoConfigurado);
            configuracao.put("formaPagamento" + tipo, Map.of("id", 990));
        }
        api.post("/api/sanepar-configuracao", configuracao).ok();
    }

    /** A line of the arrecadação layout: matrícula, payer (CPF), address, economies, reference, value, payment date. */
    private static String linha(long matricula, String nome, long centavos) {
        return " ".repeat(7) + String.format("%08d", matricula) + String.format("%-40s", nome) + "1"
                + String.format("%014d", Long.parseLong(cpfDe(matricula))) + " ".repeat(19)
                + String.format("%-30s", "Rua das Aguas") + String.format("%-5s", "100") + "RES"
                + "001000000000000001000000000000" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + "0"
                + "0001" + String.format("%013d", centavos) + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "1";
    }

    /** A valid CPF of the matrícula (digits 917 and the matrícula's seven last). */
    private static String cpfDe(long matricula) {
        String base = String.format("917%06d", matricula % 1_000_000L);
        int d1 = digito(base, 10);
        return base + d1 + digito(base + d1, 11);
    }

    private static int digito(String digitos, int peso) {
        int soma = 0;
        for (char c : digitos.toCharArray()) {
            soma += (c - '0') * peso--;
        }
        int resto = 11 - soma % 11;
        return resto >= 10 ? 0 : resto;
    }
}
