package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 39 and batch group 11 (CDA): POST /api/lotes-cda/gerar-simulacao makes a lot of the debts of an effective
 * book and runs SIMULACAO_LOTE_CDA, which gives one CDA item per debtor; the lot's debtors are checked for the data a
 * CDA needs (here: no address).
 */
class LoteCdaTest extends DividaAtivaTest {

    @Test
    void simulacaoDoLoteDaUmaCdaPorDevedorEApontaOsSemEndereco() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de fiscalização");
        long elisa = novoContribuinte("Elisa Certidão");
        long fabio = novoContribuinte("Fábio Certidão");
        debitoVencido(elisa, divida);
        debitoVencido(fabio, divida);
        long livro = livroEfetivo(entidade, filtro(entidade, elisa, fabio));

        fiscal().post("/api/lotes-cda/gerar-simulacao", Map.of("tipoCadastro", 9,
                "livro", Map.of("entidade", entidade, "exercicio", EXERCICIO, "livro", livro))).expect(
                org.springframework.http.HttpStatus.CREATED);

        long execution = completed(JobType.SIMULACAO_LOTE_CDA).getId();
        long lote = jdbc.queryForObject("select id from triblotecda where idjobsimulacao = ?", Long.class, execution);
        JsonNode resumo = api.get("/api/lotes-cda/" + lote + "/resumo").ok();
        assertThat(resumo.path("totalCdas").asLong()).isEqualTo(2);
        assertThat(resumo.path("valorTotal").decimalValue()).isGreaterThan(new java.math.BigDecimal("200"));
        assertThat(values(api.get("/api/lotes-cda/" + lote + "/itens").ok().path("content"), null))
                .hasSize(2);

        JsonNode validacao = fiscal().post("/api/lotes-cda/" + lote + "/revalidar-dados-contribuintes", null).ok();
        assertThat(validacao.path("valid").asBoolean()).isFalse();
        assertThat(validacao.path("qtdeEnderecoPrincipalInvalido").asLong()).isEqualTo(2);
    }
}
