/*
 * Registers a kind of work and a project type, then posts the same project twice, first without
 * and then with the kind of work. It asks for the fee debt of each as a user allowed the dívida.
 * The request for the project without a kind of work is refused with a message naming its project
 * number. The other launches a debt whose parcel revenues sum to 100 × 50% × 1000 × 2% = 1000.00,
 * and the project's debt link records the dívida. Each project id comes back as a node holding
 * both exercicio and projeto, which the later checks read.
 */
package br.com.ralronex.tributos.obras;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 51 (projetos de construção): the approval fee of a building project by its kind of work is its area × base
 * (%) × basic cost × rate (%), launched as a debt of the project's register on the dívida; a project without a kind of
 * work is refused.
 */
class ProjetoTest extends DebitosTest {

    @Test
    void feeByKindOfWorkIsLaunchedAsTheProjectsDebt() throws Exception {
        long entidade = entidadePrincipal();
        long divida = novaDivida("APROJ", "Taxa de aprovação de projeto");
        parametro("USACADASTRODOPROJETOAOGERARDEB", "N");
        long tipoObra = api.post("/api/tipo-obra", Map.of("descricao", "Residencial unifamiliar", "baseCalculo", 50,
                "custoBasico", 1000, "aliquota", 2)).ok().path("id").asLong();
        // The next free project type is one past the largest in the table; coalesce makes it 1
        // when the table is empty.
        long tipoProjeto = jdbc.queryForObject("select coalesce(max(tipoprojeto), 0) + 1 from tribtipoprojeto", Long.class);
        jdbc.update("insert into tribtipoprojeto (tipoprojeto, descricao, ativo, projeto, percentualentrada)"
                + " values (?, 'Aprovação de projeto', true, true, 0)", tipoProjeto);
        String cpf = cnpj();
        long cadastro = cadastroAvulso("Dono da Obra Ltda", cpf);
        long numero = numero(cadastro);

        Map<String, Object> projeto = new HashMap<>();
        projeto.put("cadastroGeral", api.get("/api/cadastro-geral/" + cadastro).ok());
        // The person is found by the same document number the cadastro was registered with, so the
        // project's person and cadastro belong together.
        projeto.put("pessoa", Map.of("id", jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cpf)));
        projeto.put("tipoVinculo", 51);
        projeto.put("nomeObra", "Casa de " + numero);
        projeto.put("area", 100);
        projeto.put("tipoProjeto", Map.of("id", tipoProjeto));
        // Posted before tipoObra is put into the map, so this project has no kind of work; the
        // same map is posted again below, with the kind of work, as a second project.
        JsonNode semTipo = api.post("/api/projeto", projeto).ok().path("id");
        projeto.put("tipoObra", Map.of("id", tipoObra));
        JsonNode id = api.post("/api/projeto", projeto).ok().path("id");

        // the debt is launched under the caller's user name (preferred_username), who must be allowed the dívida
        if (api.get("/api/tributos-usuarios/projetista").ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", "projetista", "nome", "Projetista", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        Api projetista = apiAs("projetista");
        Map<String, Object> pedido = new HashMap<>();
        pedido.put("projetoId", semTipo);
        pedido.put("exercicio", EXERCICIO);
        pedido.put("tipoCadastro", 9);
        pedido.put("cadastroGeral", numero);
        pedido.put("divida", divida);
        pedido.put("tributo", Map.of("tributo", "APROJ", "descricao", "Taxa de aprovação de projeto"));
        pedido.put("dataLancamento", LocalDate.now().toString());
        pedido.put("dataVencimento", LocalDate.now().plusDays(30).toString());
        pedido.put("numeroParcelas", 1);
        // Not passed through ok(), since this call is expected to be refused; only the body's
        // message is checked, and it names the project number from the id node.
        Api.Response recusado = projetista.post("/api/projeto/debito/tipo-de-obra", pedido);
        assertThat(recusado.body()).contains("Não existe um tipo de obra para o projeto " + semTipo.path("projeto").asLong());

        pedido.put("projetoId", id);
        long debito = projetista.post("/api/projeto/debito/tipo-de-obra", pedido).ok().path("idDebito").asLong();
        // Joins the debt to its parcel revenues on the whole shared key and sums them: area 100,
        // base 50%, cost 1000 and rate 2% give 1000.00, and isEqualByComparingTo ignores the scale
        // of the sum.
        assertThat(jdbc.queryForObject("select sum(r.valor) from tribdebito d join tribdebitoparcelareceita r"
                + " on r.entidade = d.entidade and r.exercicio = d.exercicio and r.tipocadastro = d.tipocadastro"
                + " and r.cadastrogeral = d.cadastrogeral and r.guiarecolhimento = d.guiarecolhimento and r.subdivida = d.subdivida"
                + " where d.iddebito = ? and d.guiarecolhimento = ? and d.cadastrogeral = ?", BigDecimal.class, debito, divida, numero))
                .isEqualByComparingTo("1000.00");
        // The project-debt row is found by entity and the project's two-part key, and its
        // guiarecolhimento must be the dívida the fee was launched under.
        assertThat(jdbc.queryForObject("select guiarecolhimento from tribprojetodebito where entidade = ? and exercicioprojeto = ?"
                + " and projeto = ?", Long.class, entidade, id.path("exercicio").asLong(), id.path("projeto").asLong()))
                .isEqualTo(divida);
    }
}
