/*
 * Drives the parcelamento and monetary-update routes end to end through the fiscal and api clients
 * of DebitosTest, then checks the outcome in the database with jdbc or, for batch routes, through
 * the finished job's step counts and parameters. Most tests start from novoParcelamento, which
 * builds a register, a 3 × 100.00 debt and a 12-parcel parameter, then simulates and makes the
 * plan. It also leaves the simulation request in the simulacao field, which a later step of the
 * same test reuses. situacoes reads the situation codes of the origin or new debt's parcels, so
 * the reversal tests can compare them before and after. The scheduled test prepares next month's
 * exercise and inserts routine rows with rotina before calling their execute route.
 */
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
 * Parcelamentos (made, offered and reversed through the AISE service) and the jobs of group 6 (atualização monetária e
 * parcelamentos) with their scheduled routines: a readjustment lot of no parcelamento runs REAJUSTE_PARCELAMENTO_EM_LOTE
 * over nothing, the monthly update of a month without parcelamento debts and the reversal of an unknown update are
 * refused before any job.
 */
class ParcelamentoJobsTest extends DebitosTest {

    /**
     * Runs with no parcelamento of its own, so the lot's reader is expected to read nothing; the
     * two refused calls use a fixed id and check only the message in the body.
     */
    @Test
    void readjustmentLotWithoutParcelamentosRunsAndUpdatesWithoutDebtsAreRefused() throws Exception {
        long entidade = entidadePrincipal();
        // Both general parameters are set before any update route; the other update tests set the
        // same pair.
        parametro("ATUALIZACAOTIPOREAJUSTE", "1");
        parametro("PERMITEATUALIZACAOMONETMENSAL", "S");

        // The lot route answers ACCEPTED instead of a result, so the outcome is read from the job
        // execution.
        fiscal().post("/api/atualizacao-monetaria/atualizar/loteReajuste", Map.of("ano", EXERCICIO, "mes", 1,
                "envioEmLote", false, "observacao", "Reajuste sem contratos")).expect(HttpStatus.ACCEPTED);
        // Only the first step execution is inspected; a read count of zero shows the lot had
        // nothing to adjust.
        assertThat(completed(JobType.REAJUSTE_PARCELAMENTO_EM_LOTE).getStepExecutions().iterator().next().getReadCount())
                .isZero();

        // body() is read without a status check, so only the refusal text is asserted.
        assertThat(fiscal().post("/api/atualizacao-monetaria/mensal", Map.of("entidade", entidade, "exercicio",
                EXERCICIO, "mes", 1, "idsParcelamento", List.of(99_170_001L))).body())
                .contains("Não foi encontrado nenhum débito para ser atualizado");
        // The underscores of 99_170_001L are only Java digit separators, so the message names
        // 99170001.
        assertThat(fiscal().post("/api/atualizacao-monetaria/estornar", Map.of("idAtualizacao", 99_170_001L,
                "motivoEstorno", 1, "observacao", "Atualização indevida")).body())
                .contains("Não foi possível encontrar atualização com o id 99170001");
    }

    /**
     * A parcelamento in 3 parcels of a debt of 3 open parcels (300.00), offered (the debts open to a parcelamento),
     * simulated and made through the AISE service: the contract, its new debt of 3 parcels of 100.00 and the parcelled
     * parcels Parcelado (28); then offered for settlement (parcelamentos compatíveis, its 3 open parcels for a
     * bloqueto), bloquetos printed for its next 2 parcels and its carnê, its settlement simulated (and printed) and a
     * bloqueto issued for its open parcels (quitar contrato). 13 parcels are more than the 12 its parameter allows (the
     * AISE service answers the most for the total).
     */
    @Test
    void parcelamentoIsSimulatedAndMade() throws Exception {
        // Made with today's date; this also leaves the simulation request in simulacao for the
        // last check of this test.
        long parcelamento = novoParcelamento("Paula Parcelada", "TXPAR", LocalDate.now());
        // The subquery ties each parcel row to its debt through the six-column key (entidade,
        // exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida); all 3 parcels of
        // the parcelled debt must be in situation 28.
        assertThat(jdbc.queryForObject("select count(*) from tribdebitoparcela p join tribparcelamentodebitoorigem o on"
                + " o.iddebito = (select iddebito from tribdebito d where d.entidade = p.entidade and d.exercicio = p.exercicio"
                + " and d.tipocadastro = p.tipocadastro and d.cadastrogeral = p.cadastrogeral and d.guiarecolhimento = p.guiarecolhimento"
                + " and d.subdivida = p.subdivida) where o.idparcelamento = ? and p.situacaodebito = 28", Long.class, parcelamento))
                .isEqualTo(3);
        // The new debt is the one whose idparcelamento points to the plan; its receitas, ordered
        // by parcel, split 300.00 into 100, 100, 100, and intValue drops the decimal scale before
        // comparing.
        assertThat(jdbc.queryForList("select r.valor from tribdebitoparcelareceita r join tribdebito d on d.entidade = r.entidade"
                + " and d.exercicio = r.exercicio and d.tipocadastro = r.tipocadastro and d.cadastrogeral = r.cadastrogeral"
                + " and d.guiarecolhimento = r.guiarecolhimento and d.subdivida = r.subdivida where d.idparcelamento = ?"
                + " order by r.parcela", java.math.BigDecimal.class, parcelamento))
                .extracting(java.math.BigDecimal::intValue).containsExactly(100, 100, 100);
        // An array of compatible plans comes back; only this plan is expected, and the array is
        // passed back whole to the next routes.
        JsonNode compativeis = fiscal().get("/api/parcelamentos/" + parcelamento + "/parcelamentos-compativeis").ok();
        assertThat(compativeis).hasSize(1);
        assertThat(compativeis.get(0).path("idparcelamento").asLong()).isEqualTo(parcelamento);
        assertThat(compativeis.get(0).path("parcelasabertas").asInt()).isEqualTo(3);
        // The parameter is set before the count of parcels for a bloqueto is asked; the answer
        // counts the 3 open parcels and flags the first as due.
        parametro("VALIDACAOEMISSAOBLOQUETOREPARC", "N");
        JsonNode numero = fiscal().post("/api/parcelamentos/numero-parcelas-boleto", Map.of("parcelamentos", compativeis)).ok();
        assertThat(numero.path("quantidadeParcelaAberta").asInt()).isEqualTo(3);
        assertThat(numero.path("primeiraParcelaAPagar").asBoolean()).isTrue();
        // Set before printing bloquetos of the parcels.
        parametro("GERACAO_CARNEPARCELAMENTO_OXY", "N");
        // Asks 2 parcels due between today and two months ahead; the answer is raw bytes, not
        // JSON.
        byte[] boletos = fiscal().bytes(org.springframework.http.HttpMethod.POST, "/api/parcelamentos/imprimir-boleto", Map.of(
                "parcelamentos", compativeis, "vencimentoInicial", LocalDate.now().toString(), "vencimentoFinal",
                LocalDate.now().plusMonths(2).toString(), "quantidadeParcelas", 2));
        // Only the first four bytes are decoded; ISO-8859-1 maps each byte to one char, so they
        // can be compared with the PDF signature.
        assertThat(new String(boletos, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1)).isEqualTo("%PDF");
        // Each printed parcel leaves a bloqueto whose observation names the contract as
        // number/year; the like pattern takes any parcel number, so the expected 2 equals
        // quantidadeParcelas.
        assertThat(jdbc.queryForObject("select count(*) from tribbloqueto where observacao like ?", Long.class, "Parcela % do contrato "
                + compativeis.get(0).path("numerocontrato").asLong() + "/" + compativeis.get(0).path("anocontrato").asLong())).isEqualTo(2);
        // The carnê takes no body, only the plan id in the path, and gets the same PDF check.
        assertThat(new String(fiscal().bytes(org.springframework.http.HttpMethod.GET, "/api/parcelamentos/" + parcelamento + "/imprimir-carne",
                null), 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1)).isEqualTo("%PDF");
        // One request serves both the simulation and the settlement; with today's correction date
        // the asserted value is exactly the plan's 300.00.
        Map<String, Object> quitacao = Map.of("dataCorrecao", LocalDate.now().toString(), "parcelamentos", compativeis);
        JsonNode simulada = fiscal().post("/api/parcelamentos/simular-quitar-contrato", quitacao).ok();
        assertThat(simulada.path("pessoa").path("valor").decimalValue()).isEqualByComparingTo("300");
        // The simulation answer is sent back unchanged as the body to print.
        assertThat(new String(fiscal().bytes(org.springframework.http.HttpMethod.POST, "/api/parcelamentos/imprimir-simulacao-quitar-contrato",
                simulada), 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1)).isEqualTo("%PDF");
        // The settlement issues one bloqueto whose principal covers the 3 open parcels, 3 × 100 =
        // 300.
        JsonNode boleto = fiscal().post("/api/parcelamentos/quitar-contrato", quitacao).ok();
        assertThat(boleto.path("valorPrincipal").decimalValue()).isEqualByComparingTo("300");
        // Each of the 3 receita rows of the new debt must be linked to that bloqueto, matched by
        // its number and exercise.
        assertThat(jdbc.queryForObject("select count(*) from tribbloquetodebito b join tribdebitoparcelareceita r on r.iddebitoparcelareceita"
                + " = b.iddebitoparcelareceita join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio and d.tipocadastro"
                + " = r.tipocadastro and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = r.guiarecolhimento and d.subdivida = r.subdivida"
                + " where b.bloqueto = ? and b.exerciciobloqueto = ? and d.idparcelamento = ?", Long.class, boleto.path("bloqueto").asLong(),
                boleto.path("exercicioBloqueto").asLong(), parcelamento)).isEqualTo(3);
        // Reuses the request kept by novoParcelamento; ObjectNode.put changes it in place and
        // returns it, so 13 parcels go out against the parameter's limit of 12.
        assertThat(fiscal().post("/api/parcelamentos/simular", simulacao.put("numeroParcelas", 13)).body())
                .contains("O número de parcelas deve ser alterado para 12");
    }

    /**
     * Set by novoParcelamento to the last simulation request; it is read only after that call in
     * the same test, and put alters the stored node itself.
     */
    private com.fasterxml.jackson.databind.node.ObjectNode simulacao;

    /** A new parcelamento (id) in 3 parcels of a new debt of 3 parcels of 100.00 of a new register. */
    private long novoParcelamento(String nome, String tributo, LocalDate data) throws Exception {
        acrescimos();
        long cadastro = avulso(nome, cnpj());
        // Three parcels of 100 give the 300 total checked below; only idDebito is kept from the
        // debt's answer.
        long idDebito = debitoManual(cadastro, novaDivida(tributo, "Taxa " + tributo), tributo, 100, 100, 100)
                .path("idDebito").asLong();
        // The register is looked up with tipocadastro 9, the value sent as tipoCadastro below; its
        // person is sent as requerente.
        long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, cadastro);
        // At most 12 parcels, at least 10 per parcel and 50 in all; 300 over 3 parcels gives 100
        // each, within both. The filter 1 = 1 lets any debt through, and the single entrada asks 0
        // %.
        JsonNode parametro = api.post("/api/paramparcelamento", Map.of("descricao", "Parcelamento " + tributo, "tipo", "P",
                "entidade", entidadePrincipal(), "exercicio", EXERCICIO, "numeroParcela", 12, "valorMinimoParcela", 10,
                "valorMinimoParcelamento", 50, "filtroDebito", "1 = 1", "tipoJurosFinanciamento", 1, "entradas", List.of(Map.of("descricao", "Sem entrada", "percentualEntrada", 0)))).ok();
        // Queried with the new parameter's id, so exactly the new debt must be eligible, at 300 in
        // cash.
        JsonNode passiveis = fiscal().get("/api/parcelamentos/debitos-passiveis-parcelamento?tipoCadastro=9&cadastroGeral=" + cadastro
                + "&dataCorrecao=" + LocalDate.now() + "&idParametroParcelamento=" + parametro.path("id").asLong()).ok();
        assertThat(passiveis).hasSize(1);
        assertThat(passiveis.get(0).path("iddebito").asLong()).isEqualTo(idDebito);
        assertThat(passiveis.get(0).path("valorAvista").decimalValue()).isEqualByComparingTo("300");
        // Built as an ObjectNode so fields can be added or changed later; the entrada id is nested
        // as id.entrada in the parameter's first entrada.
        simulacao = (com.fasterxml.jackson.databind.node.ObjectNode) new com.fasterxml.jackson.databind.ObjectMapper().valueToTree(
                Map.of("tipo", "P", "tipoCadastro", 9, "cadastroGeral", cadastro, "idParametroParcelamento", parametro.path("id").asLong(),
                "dataCorrecao", LocalDate.now().toString(), "numeroParcelas", 3, "requerente", pessoa,
                "entrada", parametro.path("entradas").get(0).path("id").path("entrada").asLong(), "debitos", List.of(idDebito),
                "totalSelecionado", 300));
        // Added apart from the map, so callers can date the plan in the past.
        simulacao.put("dataParcelamento", data.toString());
        // The simulation answer is sent to gerar as it came.
        JsonNode simulado = fiscal().post("/api/parcelamentos/simular", simulacao).ok();
        assertThat(simulado.path("valorTotal").decimalValue()).isEqualByComparingTo("300");
        JsonNode feito = fiscal().post("/api/parcelamentos/gerar", simulado).ok();
        long id = feito.path("idParcelamento").asLong();
        // queryForMap gives numeroparcela as a Long, hence 3L; the plan must not be reversed and
        // must belong to the new register.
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
        // The warning parameter is created with an empty value only when absent, so a rerun on the
        // same database posts no duplicate.
        if (jdbc.queryForObject("select count(*) from parametrogeral where parametro = 'AVISOATUALIZACAOMONETARIA'", Long.class) == 0) {
            api.post("/api/parametros-gerais", Map.of("modulo", "26", "parametro", "AVISOATUALIZACAOMONETARIA", "valor", "")).ok();
        }
        // Dated one year back, so the plan falls in the monthly update of the current month.
        long parcelamento = novoParcelamento("Renato Reajustado", "TXREA", LocalDate.now().minusYears(1));
        // The monthly update answers NO_CONTENT and runs as a job, checked next.
        fiscal().post("/api/atualizacao-monetaria/mensal", Map.of("entidade", entidadePrincipal(), "exercicio", EXERCICIO,
                "mes", LocalDate.now().getMonthValue(), "idsParcelamento", List.of(parcelamento))).expect(HttpStatus.NO_CONTENT);
        var atualizacao = completed(JobType.ATUALIZACAO_MONETARIA_PARCELAMENTO);
        // One written item: the single plan passed in idsParcelamento.
        assertThat(atualizacao.getStepExecutions().iterator().next().getWriteCount()).isEqualTo(1);
        // The update id is taken from the job parameters; the reversal and the tribreajuste row
        // below use the same id.
        long id = atualizacao.getJobParameters().getLong("idAtualizacaoMonetaria");
        fiscal().post("/api/atualizacao-monetaria/estornar", Map.of("idAtualizacao", id, "motivoEstorno", motivoCancelamento().path("id").asLong(),
                "observacao", "Atualização indevida")).expect(HttpStatus.NO_CONTENT);
        completed(JobType.ESTORNO_ATUALIZACAO_MONETARIA_PARCELAMENTO);
        assertThat(jdbc.queryForObject("select estornado from tribreajuste where id = ?", String.class, id)).isEqualTo("S");
    }

    /** Situations of the parcels of the debts parcelled by the plan (origem) or made by it (novo), in order. */
    private List<Long> situacoes(long parcelamento, String debito) {
        // The column name, iddebito or iddebitonovo, is spliced into the SQL, so callers pass only
        // those literals; each origin row leads to its debt and then, by the six-column key, to
        // that debt's parcels in order.
        return jdbc.queryForList("select p.situacaodebito from tribparcelamentodebitoorigem o join tribdebito d on d.iddebito = o."
                + debito + " join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro"
                + " and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida"
                + " where o.idparcelamento = ? order by p.parcela", Long.class, parcelamento);
    }

    /**
     * A parcelamento reversed by itself (REST 36, through the AISE service): the simulation gives back its 300.00; the
     * reversal reopens the parcelled debt, cancels the plan's parcels (Parcelamento Cancelado, 29) and marks the plan
     * reversed; a second reversal is refused (no open debt is left); its cancellation term is printed; the reversal
     * undone parcels the debt again.
     */
    @Test
    void parcelamentoIsReversedAndTheReversalUndone() throws Exception {
        long parcelamento = novoParcelamento("Estela Estornada", "TXEST", LocalDate.now());
        // retornaOrigem true makes the reversal reopen the parcelled debt instead of making a new
        // one.
        Map<String, Object> pedido = Map.of("idParcelamento", parcelamento, "motivo", "Desistência", "retornaOrigem", true);
        assertThat(fiscal().post("/api/estornos-parcelamento/simular", pedido).ok().path("valorTotalParcelas").decimalValue())
                .isEqualByComparingTo("300");
        long estorno = fiscal().post("/api/estornos-parcelamento", pedido).ok().path("idEstornoParcelamento").asLong();
        // situacao comes back as a Long, hence 2L; indevido stays N.
        assertThat(jdbc.queryForMap("select estornado, situacao, indevido from tribparcelamento where idparcelamento = ?", parcelamento))
                .containsEntry("estornado", "S").containsEntry("situacao", 2L).containsEntry("indevido", "N");
        // The origin parcels return to 1 and the new debt's parcels are cancelled (29).
        assertThat(situacoes(parcelamento, "iddebito")).containsExactly(1L, 1L, 1L);
        assertThat(situacoes(parcelamento, "iddebitonovo")).containsExactly(29L, 29L, 29L);
        // One link row runs from the new debt, as the reversal's origin, back to the parcelled
        // debt, as its destination.
        assertThat(jdbc.queryForObject("select count(*) from tribestornoparcelamentodebito e join tribparcelamentodebitoorigem o"
                + " on o.iddebitonovo = e.iddebitoorigem and o.iddebito = e.iddebitodestino where e.idestornoparcelamento = ?",
                Long.class, estorno)).isEqualTo(1);
        // A second reversal is refused, since no open debt is left.
        assertThat(fiscal().post("/api/estornos-parcelamento", pedido).body()).contains("todos os débitos já estão quitados");
        assertThat(fiscal().get("/api/parcelamentos/" + parcelamento + "/estornos").ok().findValuesAsText("motivo")).containsExactly("Desistência");
        byte[] termo = fiscal().bytes(org.springframework.http.HttpMethod.GET, "/api/estornos-parcelamento/" + parcelamento
                + "/imprimir-termo-cancelamento", null);
        assertThat(new String(termo, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1)).isEqualTo("%PDF");

        // Undoing takes no body; afterwards the reversal record reads estornado S, while the
        // situations swap back.
        fiscal().post("/api/estornos-parcelamento/" + estorno + "/desfazer", null).ok();
        assertThat(jdbc.queryForObject("select estornado from tribestornoparcelamento where idestornoparcelamento = ?", String.class,
                estorno)).isEqualTo("S");
        // The origin parcels are Parcelado (28) again, and the new debt's parcels reopen (1).
        assertThat(situacoes(parcelamento, "iddebito")).containsExactly(28L, 28L, 28L);
        assertThat(situacoes(parcelamento, "iddebitonovo")).containsExactly(1L, 1L, 1L);
    }

    /**
     * ESTORNO_PARCELAMENTO_EM_LOTE over two parcelamentos: one is reversed (a new debt takes its open parcels, as the
     * lot does not return to the origin); the other, with a parcel Sub-Júdice (23), is discarded with the reason.
     */
    @Test
    void lotOfParcelamentosIsReversedAndOneSubJudiceDiscarded() throws Exception {
        long estornado = novoParcelamento("Lia Loteada", "TXLT1", LocalDate.now());
        long judicial = novoParcelamento("Jonas Judicial", "TXLT2", LocalDate.now());
        // The update … from joins the judicial plan's new debt by the six-column key; only its
        // parcel 3 becomes Sub-Júdice (23).
        jdbc.update("update tribdebitoparcela p set situacaodebito = 23 from tribdebito d where d.idparcelamento = ? and p.entidade = d.entidade"
                + " and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral"
                + " and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida and p.parcela = 3", judicial);
        // The second item carries only the id; the first asks no return to origin, so the lot
        // makes a new debt.
        fiscal().post("/api/estornos-parcelamento/estorno-parcelamento-em-lote", List.of(
                Map.of("idParcelamento", estornado, "motivo", "Inadimplência", "retornaOrigem", false),
                Map.of("idParcelamento", judicial))).expect(HttpStatus.ACCEPTED);
        // The lot's generation id comes from the job parameters and keys both the lot row and its
        // items.
        long geracao = completed(JobType.ESTORNO_PARCELAMENTO_EM_LOTE).getJobParameters().getLong("idGeracao");

        assertThat(jdbc.queryForObject("select situacao from tribgeraestornoparlote where id = ?", String.class, geracao)).isEqualTo("CONCLUIDO");
        // coalesce turns a missing error into an empty string, so the processed item reads
        // "PROCESSADO " with a trailing space; items are in id order, matching the request.
        assertThat(jdbc.queryForList("select situacao || ' ' || coalesce(mensagemerro, '') from tribgeraestornoparloteitem"
                + " where idgeracao = ? order by id", String.class, geracao))
                .containsExactly("PROCESSADO ", "DESCARTADO Esse parcelamento possui débitos com situação em Sub-Júdice.");
        // The origin parcels stay Parcelado (28), as the lot did not return to the origin.
        assertThat(situacoes(estornado, "iddebitonovo")).containsExactly(29L, 29L, 29L);
        assertThat(situacoes(estornado, "iddebito")).containsExactly(28L, 28L, 28L);
        // The reversal's destination debt is the new one, holding the 3 open parcels of 100.
        assertThat(jdbc.queryForList("select r.valor from tribestornoparcelamento e join tribestornoparcelamentodebito ed"
                + " on ed.idestornoparcelamento = e.idestornoparcelamento join tribdebito d on d.iddebito = ed.iddebitodestino"
                + " join tribdebitoparcelareceita r on r.entidade = d.entidade and r.exercicio = d.exercicio and r.tipocadastro = d.tipocadastro"
                + " and r.cadastrogeral = d.cadastrogeral and r.guiarecolhimento = d.guiarecolhimento and r.subdivida = d.subdivida"
                + " where e.idparcelamento = ? order by r.parcela", java.math.BigDecimal.class, estornado))
                .extracting(java.math.BigDecimal::intValue).containsExactly(100, 100, 100);
        // The discarded plan is left unreversed.
        assertThat(jdbc.queryForObject("select estornado from tribparcelamento where idparcelamento = ?", String.class, judicial))
                .isEqualTo("N");
    }

    /**
     * The scheduled routines of parcelamentos, called back by the scheduler: ATUALIZACAO_MONETARIA updates the
     * parcelamentos of next month a year ago (ATUALIZACAO_MONETARIA_PARCELAMENTO); ESTORNO_PARCELAMENTO reverses the
     * open parcelamentos its filter (here the register) selects.
     */
    @Test
    void scheduledRoutinesUpdateAndReverseParcelamentos() throws Exception {
        parametro("ATUALIZACAOTIPOREAJUSTE", "1");
        parametro("PERMITEATUALIZACAOMONETMENSAL", "S");
        if (jdbc.queryForObject("select count(*) from parametrogeral where parametro = 'AVISOATUALIZACAOMONETARIA'", Long.class) == 0) {
            api.post("/api/parametros-gerais", Map.of("modulo", "26", "parametro", "AVISOATUALIZACAOMONETARIA", "valor", "")).ok();
        }
        // The routine's month may fall in next year, so that exercise and its default payment form
        // must exist first.
        formaPagamentoPadraoDoProximoMes();
        // Dated next month a year back, the month the update routine picks up.
        long antigo = novoParcelamento("Ana Anual", "TXROT", LocalDate.now().plusMonths(1).minusYears(1));
        // The routine row is inserted directly, then run through its execute route.
        api.put("/api/agendamento-rotina/" + rotina("ATUALIZACAO_MONETARIA", Map.of()) + "/executar", null).ok();
        long reajuste = completed(JobType.ATUALIZACAO_MONETARIA_PARCELAMENTO).getJobParameters().getLong("idAtualizacaoMonetaria");
        // At least one readjustment item must point at a receita of the old plan's new debt.
        assertThat(jdbc.queryForObject("select count(*) from tribdebitoparcelarecreajuste i join tribdebitoparcelareceita r"
                + " on r.iddebitoparcelareceita = i.iddebitoparcelareceita join tribdebito d on d.entidade = r.entidade and d.exercicio = r.exercicio"
                + " and d.tipocadastro = r.tipocadastro and d.cadastrogeral = r.cadastrogeral and d.guiarecolhimento = r.guiarecolhimento"
                + " and d.subdivida = r.subdivida where i.idreajuste = ? and d.idparcelamento = ?", Long.class, reajuste, antigo)).isPositive();

        long parcelamento = novoParcelamento("Rui Rotina", "TXRT2", LocalDate.now());
        // Read as a String because routine parameters are stored as text.
        String cadastro = jdbc.queryForObject("select cadastrogeral from tribparcelamento where idparcelamento = ?", String.class, parcelamento);
        // Filters by the new register, returns to the origin and asks 0 overdue parcels.
        api.put("/api/agendamento-rotina/" + rotina("ESTORNO_PARCELAMENTO", Map.of("tipoCadastro", "9", "cadastroGeral", cadastro,
                "estornaOrigem", "true", "motivo", "Estorno agendado", "qtdeParcelasVencidas", "0")) + "/executar", null).ok();
        // The routine's reversal leaves the same marks as the REST one: reversed, situacao 2,
        // origin parcels open.
        assertThat(jdbc.queryForMap("select estornado, situacao from tribparcelamento where idparcelamento = ?", parcelamento))
                .containsEntry("estornado", "S").containsEntry("situacao", 2L);
        assertThat(jdbc.queryForObject("select motivo from tribestornoparcelamento where idparcelamento = ?", String.class, parcelamento))
                .isEqualTo("Estorno agendado");
        assertThat(situacoes(parcelamento, "iddebito")).containsExactly(1L, 1L, 1L);
    }

    /** The default payment form (990) also in the exercise of next month, the one the monthly update routine runs in. */
    private void formaPagamentoPadraoDoProximoMes() {
        long ano = LocalDate.now().plusMonths(1).getYear();
        long entidade = entidadePrincipal();
        // With no group by, the aggregate select gives one row, kept by having only when the
        // exercise is missing, so reruns add nothing; idkey is the current maximum plus 1, or 1 on
        // an empty table.
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select coalesce(max(idkey), 0) + 1, ?, ? from exercicio"
                + " having not exists (select 1 from exercicio where exercicio = ? and entidade = ?)", ano, entidade, ano, entidade);
        long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?", Long.class, ano, entidade);
        // The parameter is posted only for an exercise that lacks it, again keeping reruns from
        // adding duplicates.
        if (jdbc.queryForObject("select count(*) from parametroentidadeexercicio where parametro = 'FORMAPAGTOPADRAO'"
                + " and exercicio_idkey = ?", Long.class, exercicio) == 0) {
            api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio), "modulo", "05",
                    "parametro", "FORMAPAGTOPADRAO", "valor", "990")).ok();
        }
    }

    /** An active routine of this kind with these parameters, stored as its save route leaves it (id returned). */
    private long rotina(String tipo, Map<String, String> parametros) {
        // The next id is the maximum plus 1, or 1 when no routine exists.
        long id = jdbc.queryForObject("select coalesce(max(idagendamento), 0) + 1 from agendamentorotina", Long.class);
        // The cron fires at 02:00 every day; the test does not wait for it and runs the routine
        // through its route.
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario, datacriacao)"
                + " values (?, ?, ?, '0 0 2 * * ?', true, false, 'FISCAL', current_date)", id, "Rotina " + tipo, tipo);
        // the program's numbering of routines (made on its first save) goes on after this one
        jdbc.queryForList("select setval(oid, ?) from pg_class where relname = 's05_agendamentorotina_id'", id);
        // Each parameter is one row keyed by routine id and name; the map may be empty, as for
        // ATUALIZACAO_MONETARIA.
        parametros.forEach((parametro, valor) -> jdbc.update("insert into agendamentorotinaparam (idagendamento, parametro, valor)"
                + " values (?, ?, ?)", id, parametro, valor));
        return id;
    }
}
