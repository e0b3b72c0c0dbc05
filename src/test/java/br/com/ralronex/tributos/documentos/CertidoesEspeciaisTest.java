/*
 * Exercises the certidão routes that take a register rather than a contributor, sending the same
 * request shape built by pedido and then reading the stored tribdocumento row through jdbc. The
 * tests that issue first set up their types with Documentos.tipos and a register under a fresh
 * CNPJ. They send a refused request before the valid one, so each refusal is seen before any
 * document of that owner exists. The ITBI test sends only requests that are refused and prepares
 * no data.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.time.Year;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Groups 46 and 47: the certidões de encerramento (type 12), de cadastro desatualizado (29) and de isenção (7) are
 * issued for a register (not mobiliário: no situation check) as documents of the register's owner; a register that
 * does not exist is refused, and the certidão de isenção needs an exemption of the register valid this year. The
 * ITBI's termo de isenção is refused without a declaration or with no termo configured.
 */
class CertidoesEspeciaisTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void certidoesDeEncerramentoEDeCadastroDesatualizadoAreIssuedForARegister() throws Exception {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(12L, "Certidão de encerramento",
                29L, "Certidão de cadastro desatualizado"));
        String cnpj = cnpj();
        long cadastro = cadastroAvulso("Loja Encerrada Ltda", cnpj);
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        // Both routes run through one loop with the same request shape, differing only in route
        // and type code.
        for (String[] certidao : new String[][] {{"certidao-encerramento", "12"}, {"certidao-cadastro-desatualizado", "29"}}) {
            // A fresh request on each pass holds register -1 first, for the refusal; the real
            // register is then put in the same map.
            Map<String, Object> pedido = pedido(pessoa, cnpj, -1, certidao[0] + " " + cnpj);
            // The refusal is asserted on the body text alone, not on a status.
            assertThat(apiAs("FISCAL").post("/api/" + certidao[0], pedido).body())
                    .contains("Cadastro Geral -1 não encontrado");
            pedido.put("idCadastro", cadastro);
            apiAs("FISCAL").post("/api/" + certidao[0], pedido).ok();
            Map<String, Object> emitida = jdbc.queryForMap("select tipodocumento, documento, pessoa from tribdocumento"
                    + " where observacao = ?", certidao[0] + " " + cnpj);
            assertThat(emitida.get("tipodocumento").toString()).isEqualTo(certidao[1]);
            assertThat(((Number) emitida.get("pessoa")).longValue()).isEqualTo(pessoa);
            // Only positivity is checked, because the number depends on what the type's group
            // issued before.
            assertThat(((Number) emitida.get("documento")).longValue()).isPositive();
        }
    }

    @Test
    void certidaoDeIsencaoNeedsAnExemptionOfTheRegister() throws Exception {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(7L, "Certidão de isenção"));
        String cnpj = cnpj();
        long cadastro = cadastroAvulso("Entidade Isenta Ltda", cnpj);
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        Map<String, Object> pedido = pedido(pessoa, cnpj, cadastro, "Isenção " + cnpj);
        pedido.put("porCadastro", true);
        assertThat(apiAs("FISCAL").post("/api/certidao-isencao", pedido).body())
                .contains("não existe isençao vinculada a esse cadastro");

        // The exemption kind is made with isentoImposto set, and its id is then tied to the
        // register.
        long tipo = api.post("/api/isencoes", Map.of("descricao", "Isenção de entidade " + cnpj, "isentoImposto", true))
                .ok().path("id").asLong();
        Map<String, Object> isencao = new HashMap<>();
        isencao.put("cadastroGeral", Map.of("id", cadastro));
        isencao.put("isencao", Map.of("id", tipo));
        // The exemption runs from this year to two years ahead, so the year of issue always falls
        // inside it; run in 2025, it covers 2025 to 2027.
        isencao.put("anoIsencao", Year.now().getValue());
        isencao.put("fimIsencao", Year.now().getValue() + 2);
        isencao.put("motivoIsencao", "Entidade filantrópica");
        api.post("/api/cadastro-geral-isencao", isencao).ok();
        apiAs("FISCAL").post("/api/certidao-isencao", pedido).ok();
        Map<String, Object> emitida = jdbc.queryForMap("select tipodocumento, pessoa from tribdocumento where observacao = ?",
                "Isenção " + cnpj);
        // Here the type is compared with 7L directly, which relies on the column coming back as a
        // Long, while the loop in the other test compares its text.
        assertThat(emitida.get("tipodocumento")).isEqualTo(7L);
        assertThat(((Number) emitida.get("pessoa")).longValue()).isEqualTo(pessoa);
    }

    @Test
    void termoDeIsencaoOfItbiIsRefusedWithoutDeclarationOrTermo() {
        assertThat(api.post("/api/itbi/imprimir-termo-isencao", Map.of()).body())
                .contains("ITBI não informado para a impressão do termo de isenção.");
        // The request names a declaration but parameter -1, and the answer must state that no
        // termo is configured.
        assertThat(api.post("/api/itbi/imprimir-termo-isencao", Map.of("idItbi", 1, "parametroItbi", -1)).body())
                .contains("Não há termo de isenção configurado no parâmetro do ITBI.");
    }

    /**
     * Builds the common request with tipoCadastro fixed at 9. The tests find the issued row by
     * observação, so callers pass a text unique to the run.
     */
    private static Map<String, Object> pedido(long pessoa, String cnpj, long cadastro, String observacao) {
        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoa", Map.of("id", pessoa));
        pedido.put("pessoaNome", "Requerente " + cnpj);
        pedido.put("pessoaCpfCnpj", cnpj);
        pedido.put("tipoPessoa", "J");
        pedido.put("idCadastro", cadastro);
        pedido.put("tipoCadastro", 9);
        pedido.put("observacao", observacao);
        return pedido;
    }
}
