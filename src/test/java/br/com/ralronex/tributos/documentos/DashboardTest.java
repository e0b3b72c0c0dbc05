package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 74 (painel administrativo): the dashboard counts the certidões of the entity issued in a month (a certidão
 * issued now counts in this month), and the guias issued in a month (none in a month before any was issued).
 */
class DashboardTest extends IntegrationTest {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void certidoesIssuedInTheMonthAreCounted() throws Exception {
        long entidade = entidadePrincipal();
        Documentos.tipos(jdbc, api, entidade, Map.of(33L, "Certidão negativa de débitos do contribuinte"));
        Documentos.parametrosRastreamento(jdbc, api);
        cadastroAvulso("Otávio do Painel", "00099215160");
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, "00099215160");
        LocalDate hoje = LocalDate.now();
        String periodo = "?entidade=" + entidade + "&exercicio=" + hoje.getYear() + "&mes=" + hoje.getMonthValue();
        long antes = api.get("/api/oxyadmin/dashboard/certidoes" + periodo).ok().asLong();

        Map<String, Object> pedido = new HashMap<>();
        pedido.put("pessoaNome", "Otávio do Painel");
        pedido.put("pessoaCpfCnpj", "00099215160");
        pedido.put("tipoPessoa", "F");
        pedido.put("codigoPessoa", pessoa);
        pedido.put("observacao", "Painel");
        apiAs("FISCAL").post("/api/certidao-debitos/contribuinte", pedido).ok();

        assertThat(api.get("/api/oxyadmin/dashboard/certidoes" + periodo).ok().asLong()).isEqualTo(antes + 1);
        // an entity that does not exist has no count (not the principal one's)
        api.get("/api/oxyadmin/dashboard/certidoes" + periodo.replace("entidade=" + entidade, "entidade=987654"))
                .expect(HttpStatus.NOT_FOUND);
        assertThat(api.get("/api/oxyadmin/dashboard/guias?entidade=" + entidade + "&exercicio=1999&mes=1").ok()
                .asLong()).isZero();
    }
}
