package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Parcelamentos (made through the AISE service) and the jobs of group 6 (atualização monetária e parcelamentos): a
 * readjustment lot of no parcelamento runs REAJUSTE_PARCELAMENTO_EM_LOTE over nothing, the monthly
 * update of a month without parcelamento debts and the reversal of an unknown update are refused before any job.
 */
class ParcelamentoJobsTest extends DebitosTest {

    @Test
    void readjustmentLotWithoutParcelamentosRunsAndUpdatesWithoutDebtsAreRefused() throws Exception {
        long entidade = entidadePrincipal();
        parametro("ATUALIZACAOTIPOREAJUSTE", "1");
        parametro("PERMITEATUALIZACAOMONETMENSAL", "S");

        fiscal().post("/api/atualizacao-monetaria/atualizar/loteReajuste", Map.of("ano", EXERCICIO, "mes", 1,
                "envioEmLote", false, "observacao", "Reajuste sem contratos")).expect(HttpStatus.ACCEPTED);
        assertThat(completed(JobType.REAJUSTE_PARCELAMENTO_EM_LOTE).getStepExecutions().iterator().next().getReadCount())
                .isZero();

        assertThat(fiscal().post("/api/atualizacao-monetaria/mensal", Map.of("entidade", entidade, "exercicio",
                EXERCICIO, "mes", 1, "idsParcelamento", List.of(99_170_001L))).body())
                .contains("Não foi encontrado nenhum débito para ser atualizado");
        assertThat(fiscal().post("/api/atualizacao-monetaria/estornar", Map.of("idAtualizacao", 99_170_001L,
                "motivoEstorno", 1, "observacao", "Atualização indevida")).body())
                .contains("Não foi possível encontrar atualização com o id 99170001");
    }

    /**
     * A parcelamento in 3 parcels of a debt of 3 open parcels (300.00), simulated and made through the AISE service:
     * the contract, its new debt of 3 parcels of 100.00 and the parcelled parcels Parcelado (28); 13 parcels are more than the
     * 12 its parameter allows (the AISE service answers the most for the total).
     */
    @Test
    void parcelamentoIsSimulatedAndMade() throws Exception {
        long parcelamento = novoParcelamento("Paula Parcelada", "TXPAR", LocalDate.now());
        assertThat(jdbc.queryForObject("select count(*) from tribdebitoparcela p join tribparcelamentodebitoorigem o on"
                + " o.iddebito = (select iddebito from tribdebito d where d.entidade = p.entidade and d.exercicio = p.exercicio"
                + " and d.tipocadastro = p.tipocadastro and d.cadastrogeral = p.cadastrogeral and d.guiarecolhimento = p.guiarecolhimento"
                + " and d.subdivida = p.subdivida) where o.idparcelamento = ? and p.situacaodebito = 28", Long.class, parcelamento))
                .isEqualTo(3);
        assertThat(jdbc.queryForList("select r.valor from tribdebitoparcelareceita r join tribdebito d on d.entidade = r.entidade"
                + " and d.exercicio = r.exercicio and d.tipocadastro = r.tipocadastro and d.cadastrogeral = r.cadastrogeral"
                + " and d.guiarecolhimento = r.guiarecolhimento and d.subdivida = r.subdivida where d.idparcelamento = ?"
                + " order by r.parcela", java.math.BigDecimal.class, parcelamento))
                .extracting(java.math.BigDecimal::intValue).containsExactly(100, 100, 100);
        assertThat(fiscal().post("/api/parcelamentos/simular", simulacao.put("numeroParcelas", 13)).body())
                .contains("O número de parcelas deve ser alterado para 12");
    }

    private com.fasterxml.jackson.databind.node.ObjectNode simulacao;

    /** A new parcelamento (id) in 3 parcels of a new debt of 3 parcels of 100.00 of a new register. */
    private long novoParcelamento(String nome, String tributo, LocalDate data) throws Exception {
        acrescimos();
        long cadastro = avulso(nome, cnpj());
        long idDebito = debitoManual(cadastro, novaDivida(tributo, "Taxa " + tributo), tributo, 100, 100, 100)
                .path("idDebito").asLong();
        long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, cadastro);
        JsonNode parametro = api.post("/api/paramparcelamento", Map.of("descricao", "Parcelamento " + tributo, "tipo", "P",
                "entidade", entidadePrincipal(), "exercicio", EXERCICIO, "numeroParcela", 12, "valorMinimoParcela", 10,
                "valorMinimoParcelamento", 50, "filtroDebito", "1 = 1", "entradas", List.of(Map.of("descricao", "Sem entrada", "percentualEntrada", 0)))).ok();
        simulacao = (com.fasterxml.jackson.databind.node.ObjectNode) new com.fasterxml.jackson.databind.ObjectMapper().valueToTree(
                Map.of("tipo", "P", "tipoCadastro", 9, "cadastroGeral", cadastro, "idParametroParcelamento", parametro.path("id").asLong(),
                "dataCorrecao", LocalDate.now().toString(), "numeroParcelas", 3, "requerente", pessoa,
                "entrada", parametro.path("entradas").get(0).path("id").path("entrada").asLong(), "debitos", List.of(idDebito),
                "totalSelecionado", 300));
        simulacao.put("dataParcelamento", data.toString());
        JsonNode simulado = fiscal().post("/api/parcelamentos/simular", simulacao).ok();
        assertThat(simulado.path("valorTotal").decimalValue()).isEqualByComparingTo("300");
        JsonNode feito = fiscal().post("/api/parcelamentos/gerar", simulado).ok();
        long id = feito.path("idParcelamento").asLong();
        assertThat(jdbc.queryForMap("select numeroparcela, estornado, tipocadastro, cadastrogeral from tribparcelamento"
                + " where idparcelamento = ?", id)).containsEntry("numeroparcela", 3L).containsEntry("estornado", "N")
                .containsEntry("cadastrogeral", cadastro);
        return id;
    }

    /**
     * The monthly update of a parcelamento of a year ago (ATUALIZACAO_MONETARIA_PARCELAMENTO) over its open parcels,
     * then its reversal (ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO).
     */
    @Test
    void parcelamentoOfAYearAgoIsUpdatedAndTheUpdateReversed() throws Exception {
        parametro("ATUALIZACAOTIPOREAJUSTE", "1");
        parametro("PERMITEATUALIZACAOMONETMENSAL", "S");
        if (jdbc.queryForObject("select count(*) from parametrogeral where parametro = 'AVISOATUALIZACAOMONETARIA'", Long.class) == 0) {
            api.post("/api/parametros-gerais", Map.of("modulo", "26", "parametro", "AVISOATUALIZACAOMONETARIA", "valor", "")).ok();
        }
        long parcelamento = novoParcelamento("Renato Reajustado", "TXREA", LocalDate.now().minusYears(1));
        fiscal().post("/api/atualizacao-monetaria/mensal", Map.of("entidade", entidadePrincipal(), "exercicio", EXERCICIO,
                "mes", LocalDate.now().getMonthValue(), "idsParcelamento", List.of(parcelamento))).expect(HttpStatus.NO_CONTENT);
        var atualizacao = completed(JobType.ATUALIZACAO_MONETARIA_PARCELAMENTO);
        assertThat(atualizacao.getStepExecutions().iterator().next().getWriteCount()).isEqualTo(1);
        long id = atualizacao.getJobParameters().getLong("idAtualizacaoMonetaria");
        fiscal().post("/api/atualizacao-monetaria/estornar", Map.of("idAtualizacao", id, "motivoEstorno", motivoCancelamento().path("id").asLong(),
                "observacao", "Atualização indevida")).expect(HttpStatus.NO_CONTENT);
        completed(JobType.ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO);
        assertThat(jdbc.queryForObject("select estornado from tribreajuste where id = ?", String.class, id)).isEqualTo("S");
    }
}
