package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 42 and batch group 14 (negativação): a lot of the inscribed debts of two debtors is simulated
 * (SIMULACAO_LOTE_NEGATIVACAO), its negativações made (GERACAO_NEGATIVACAO) and registered at the bureau
 * (INTEGRACAO_NEGATIVACAO), through a Previnity convênio that points at its stand-in; once a debt is paid the nightly
 * routine removes its record (EXCLUSAO_AUTOMATICA_NEGATIVACAO), and the lot's removal removes the rest;
 * a lot is registered only from the state its negativações were made in.
 */
class NegativacaoTest extends DividaAtivaTest {

    @Test
    void loteSimuladoGeradoRegistradoEExcluidoNoBureau() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de coleta");
        long ivo = novoContribuinte("Ivo Negativado");
        long julia = novoContribuinte("Júlia Negativada");
        debitoVencido(ivo, divida);
        debitoVencido(julia, divida);
        livroEfetivo(entidade, filtro(entidade, ivo, julia));
        long convenio = convenioPrevinity();
        Api fiscal = fiscal();

        long lote = loteNegativacaoSimulado(fiscal, convenio, ivo, julia);
        assertThat(fiscal.post("/api/lotes-negativacao/" + lote + "/registrar-negativacoes", null).body())
                .contains("Situação do Lote Inválida para Registrar as Negativações");

        fiscal.post("/api/lotes-negativacao/" + lote + "/gerar-negativacoes", null).expect(HttpStatus.CREATED);
        completed(JobType.GERACAO_NEGATIVACAO);
        assertThat(negativacoes(ivo, julia)).containsExactly("GERADA", "GERADA");

        fiscal.post("/api/lotes-negativacao/" + lote + "/registrar-negativacoes", null).expect(HttpStatus.CREATED);
        completed(JobType.INTEGRACAO_NEGATIVACAO);
        assertThat(negativacoes(ivo, julia)).containsExactly("REGISTRADA", "REGISTRADA");
        assertThat(jdbc.queryForList("select n.protocoloinclusao from tribnegativacao n join tribcadastrogeral cg on "
                + "cg.idkey = n.cadastrogeral where cg.tipocadastro = 9 and cg.cadastrogeral in (?, ?)", String.class, ivo,
                julia)).hasSize(2).doesNotContainNull().doesNotHaveDuplicates();

        // Ivo's debt is paid (the payment is another area's job): the nightly routine removes his record only
        jdbc.update("update tribdebitoparcela set situacaodebito = 2 where tipocadastro = 9 and cadastrogeral = ?", ivo);
        jdbc.update("insert into agendamentorotina (idagendamento, descricao, rotina, cron, ativo, enviaemail, usuario, "
                + "datacriacao) values (990311, 'Exclusão de negativações', 'EXCLUSAO_REGISTRO_NEGATIVACOES', "
                + "'0 0 2 * * ?', true, false, 'TESTE', current_date)");
        fiscal.put("/api/agendamento-rotina/990311/executar", null).ok();
        completed(JobType.EXCLUSAO_AUTOMATICA_NEGATIVACAO);
        assertThat(negativacoes(ivo, julia)).containsExactly("EXCLUIDO_REGISTRO", "REGISTRADA");

        fiscal.post("/api/lotes-negativacao/" + lote + "/excluir-negativacoes", null).expect(HttpStatus.CREATED);
        completed(JobType.INTEGRACAO_NEGATIVACAO);
        assertThat(negativacoes(ivo, julia)).containsExactly("EXCLUIDO_REGISTRO", "EXCLUIDO_REGISTRO");
    }

    private List<String> negativacoes(long... cadastros) {
        return jdbc.queryForList("select n.situacao from tribnegativacao n join tribcadastrogeral cg on cg.idkey = "
                + "n.cadastrogeral where cg.tipocadastro = 9 and cg.cadastrogeral in (?, ?) order by cg.cadastrogeral",
                String.class, cadastros[0], cadastros[1]);
    }
}
