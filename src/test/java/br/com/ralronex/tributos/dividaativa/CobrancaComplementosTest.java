/*
 * Drives the side routes of debt collection end to end against the running API and its database.
 * Each test builds its own entity, debts and taxpayers through inherited helpers. It calls the
 * routes as the fiscal user or the default client, then checks both the JSON answers and the rows
 * written, read back with jdbc. The negativação test depends on order: the exclusion is recorded
 * before any lot is simulated, the item's holder is changed before and after generation, and the
 * bureau integration moves through registrar and then excluir. Refusals are asserted by the text
 * of the response body, not by status.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * The routes of groups 41–45 beside their main jobs: a person's exclusão de negativação keeps it out of a lot, an
 * item's holder changed (lotes-negativacao-item), one negativação registered and removed at the bureau by itself
 * (integracao-negativacao); one notice of a comunicado validated, acknowledged and cancelled (comunicados-cadastros);
 * a penalty of a dívida found through its kind of auto (penalidades); a protest notary made once per code.
 */
class CobrancaComplementosTest extends DividaAtivaTest {

    @Test
    void negativacaoRegistradaEExcluidaSozinhaNoBureau() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de vigilância");
        long olga = novoContribuinte("Olga Negativada");
        long paulo = novoContribuinte("Paulo Poupado");
        debitoVencido(olga, divida);
        debitoVencido(paulo, divida);
        livroEfetivo(entidade, filtro(entidade, olga, paulo));
        long pessoaOlga = pessoa(olga);
        long pessoaPaulo = pessoa(paulo);
        // Paulo's person is excluded before the lots are simulated; the empty lot and the
        // single-item lot below both depend on this exclusion already existing.
        api.post("/api/exclusoes-negativacao", Map.of("pessoa", Map.of("id", pessoaPaulo),
                "justificativa", "Decisão judicial")).ok();
        Api fiscal = fiscal();

        long convenio = convenioPrevinity();
        long lote = loteNegativacaoSimulado(fiscal, convenio, olga, paulo);
        // a lot of the excluded debtor alone is left without items: its simulation marks it excluded
        long vazio = loteNegativacaoSimulado(fiscal, convenio, paulo);
        assertThat(api.get("/api/lotes-negativacao?search=excluido==true;id==" + vazio).ok().path("content")).hasSize(1);
        // queryForObject fails unless exactly one row matches, so this also proves the lot of both
        // debtors holds a single item, Olga's, with Paulo left out.
        long item = jdbc.queryForObject("select id from triblotenegativacaoitem where lote = ?", Long.class, lote);
        String responsavel = "/api/lotes-negativacao-item/" + item + "/responsavel";
        // Paulo is not an owner of the register this item belongs to, so the change is refused and
        // the body carries the message instead of the item.
        assertThat(fiscal.put(responsavel, Map.of("idPessoa", pessoaPaulo)).body())
                .contains("não pertence aos proprietários deste cadastro");
        // Before generation the holder may be changed to an owner of the register, and the answer
        // echoes the new person id.
        assertThat(fiscal.put(responsavel, Map.of("idPessoa", pessoaOlga)).ok().path("pessoa").asLong())
                .isEqualTo(pessoaOlga);
        fiscal.post("/api/lotes-negativacao/" + lote + "/gerar-negativacoes", null).expect(HttpStatus.CREATED);
        completed(JobType.GERACAO_NEGATIVACAO);
        // Once GERACAO_NEGATIVACAO has run, the same valid change is refused, so holder changes
        // are only allowed before generation.
        assertThat(fiscal.put(responsavel, Map.of("idPessoa", pessoaOlga)).body()).contains("só pode ser alterado");

        String integracao = "/api/integracao-negativacao/" + jdbc.queryForObject(
                "select negativacao from triblotenegativacaoitem where id = ?", Long.class, item);
        // A negativação that was never registered cannot be excluded; excluir is only accepted
        // after registrar, as the next calls show.
        assertThat(fiscal.post(integracao + "/excluir", null).body()).contains("Situação Inválida");
        JsonNode registrada = fiscal.post(integracao + "/registrar", null).ok();
        assertThat(registrada.path("situacao").asText()).isEqualTo("REGISTRADA");
        assertThat(registrada.path("protocoloInclusao").asText()).isNotBlank();
        // Both overdue parcels made for Olga get linked to the registered negativação, hence a
        // count of 2.
        assertThat(jdbc.queryForObject("select count(*) from tribdebitoparcela where tipocadastro = 9 and cadastrogeral = ? "
                + "and negativacao = ?", Long.class, olga, registrada.path("id").asLong())).isEqualTo(2);
        // Registering twice is refused, so registrar works once per negativação.
        assertThat(fiscal.post(integracao + "/registrar", null).body()).contains("Situação Inválida para Registrar");
        JsonNode excluida = fiscal.post(integracao + "/excluir", null).ok();
        assertThat(excluida.path("situacao").asText()).isEqualTo("EXCLUIDO_REGISTRO");
        assertThat(excluida.path("usuarioExclusao").asText()).isEqualTo(FISCAL);
        // Id 0 matches no negativação, which yields 404 rather than a refusal message.
        assertThat(fiscal.post("/api/integracao-negativacao/0/registrar", null).status()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void notificacaoDoComunicadoValidadaComCienciaECancelada() throws Exception {
        long entidade = configuraInscricao();
        long rita = novoContribuinte("Rita Notificada");
        debitoVencido(rita, novaDivida("Taxa de cemitério"));
        long livro = livroEfetivo(entidade, filtro(entidade, rita));
        Api fiscal = fiscal();
        Map<String, Object> comunicado = comunicadoDoLivro(entidade, livro, "Notificação de cobrança");
        // Generation date fixed to today gives the ciência check a known reference: a date one
        // year back is refused, today is accepted.
        comunicado.put("dataGeracao", LocalDate.now().toString());
        fiscal.post("/api/comunicado-debitos", comunicado).ok();
        Map<String, Object> id = jdbc.queryForMap("select exercicio, idcomunicado from tribcomunicado where "
                + "idjobcomunicado = ?", completed(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA).getId());
        String base = "/api/comunicados-cadastros/" + entidade + "/" + id.get("exercicio") + "/" + id.get("idcomunicado");

        JsonNode notificacao = fiscal.get(base).ok().path("content").get(0);
        assertThat(notificacao.path("cadastroGeral").asLong()).isEqualTo(rita);
        String url = base + "/" + notificacao.path("sequencia").asLong();
        assertThat(fiscal.put(url + "/valida-endereco", null).ok().path("descricaoSituacao").asText())
                .startsWith("Problema End.:");
        assertThat(fiscal.put(url, Map.of("dataCiencia", LocalDate.now().minusYears(1).toString())).body())
                .contains("não pode ser anterior à data de geração");
        assertThat(fiscal.put(url, Map.of("dataCiencia", LocalDate.now().toString())).ok().path("dataCiencia").asText())
                .isEqualTo(LocalDate.now().toString());
        // No boleto was generated for this notice, so it is not ready to print and printing is
        // refused.
        assertThat(fiscal.get(url + "/imprimir").body()).contains("Não é possível imprimir um comunicado");
        // The range of one day and the single register narrow the report to this one notice, hence
        // totalRegistros of 1.
        JsonNode efetividade = fiscal.post("/api/comunicados-cadastros/efetividade-notificacoes", Map.of("dataInicial",
                LocalDate.now().toString(), "dataFinal", LocalDate.now().toString(), "cadastroGeral", rita)).ok();
        assertThat(efetividade.path("totalRegistros").asLong()).isEqualTo(1);
        assertThat(efetividade.path("dados").path("content").get(0).path("valorNotificacao").decimalValue())
                .isGreaterThanOrEqualTo(new BigDecimal("100"));
        assertThat(fiscal.put(url + "/cancelar", null).ok().path("situacao").asInt()).isEqualTo(5); // Cancelado
        // Cancelling works once; a second cancel of the same notice is refused.
        assertThat(fiscal.put(url + "/cancelar", null).body()).contains("Esta notificação já está cancelada");
    }

    @Test
    void penalidadeDaDividaListadaNoTipoDeAuto() {
        configuraInscricao();
        JsonNode[] dividaETributo = dividaETributo(novaDivida("Multa ambiental"));
        // The kind of auto shares the dívida and tributo of the penalty created below, which is
        // how the penalty is later found under this kind.
        long tipo = api.post("/api/tipos-auto-infracao", Map.of("descricao", "Poluição sonora", "divida",
                dividaETributo[0], "tributo", dividaETributo[1], "diasVencimento", 30, "origemExercicioDebito", 1))
                .ok().path("id").asLong();
        Map<String, Object> penalidade = Map.of("descricao", "Multa por reincidência", "divida", dividaETributo[0],
                "tributo", dividaETributo[1]);

        JsonNode id = api.post("/api/penalidades", penalidade).ok().path("id");
        // A penalty's key has three parts, entidade, exercicio and penalidade, joined here as path
        // segments for the pk and update routes.
        String pk = id.path("entidade").asLong() + "/" + id.path("exercicio").asLong() + "/"
                + id.path("penalidade").asLong();
        assertThat(api.get("/api/penalidades/pk/" + pk).ok().path("descricao").asText())
                .isEqualTo("Multa por reincidência");
        assertThat(values(api.get("/api/penalidades/tipo-auto/" + tipo).ok(), "descricao"))
                .containsExactly("Multa por reincidência");
        assertThat(api.put("/api/penalidades/" + pk, Map.of("id", id, "descricao", "Multa agravada", "divida",
                dividaETributo[0], "tributo", dividaETributo[1])).ok().path("descricao").asText()).isEqualTo("Multa agravada");
        // Posting the original map again is refused even though the stored penalty was renamed, so
        // uniqueness goes by dívida, not by description.
        assertThat(api.post("/api/penalidades", penalidade).body())
                .contains("Já existe uma penalidade para a dívida " + dividaETributo[0].path("divida").asLong());
    }

    @Test
    void cartorioDeProtestoCadastradoUmaVezPorCodigo() {
        // Next free code: the highest stored code plus one, or 1 when the table is empty because
        // of coalesce; with a max of 7 the test uses 8.
        long codigo = jdbc.queryForObject("select coalesce(max(codigo), 0) + 1 from tribcartorioprotesto", Long.class);
        Map<String, Object> cartorio = Map.of("id", codigo, "descricao", "1º Tabelionato de Protesto");

        assertThat(api.post("/api/cartorioprotesto/new", cartorio).ok().path("id").asLong()).isEqualTo(codigo);
        // A second post with the same code is refused with a message naming that code.
        assertThat(api.post("/api/cartorioprotesto/new", cartorio).body())
                .contains("Cartório do Protesto com código " + codigo + " já cadastrado");
    }

    /**
     * Returns the person behind a register of tipocadastro 9; queryForObject throws when no row or
     * more than one row matches.
     */
    private long pessoa(long cadastro) {
        return jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, cadastro);
    }
}
