package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 48 (ITBI): a declaration of a sale of a register, under an ITBI parameter (dívida, tax, rate, payment term),
 * keeps its buyer, seller and new principal owner and waits for the transfer, due after the parameter's term; one
 * without a new principal owner is refused.
 */
class ItbiTest extends DebitosTest {

    @Test
    void declarationWaitsForTransferWithItsOwners() {
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidadePrincipal(), EXERCICIO, novaDivida("ITBIV", "ITBI"));
        Map<String, Object> parametro = new HashMap<>();
        parametro.put("descricao", "ITBI de venda");
        parametro.put("divida", api.get("/api/divida/" + idDivida).ok());
        parametro.put("tributoPadrao", api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0));
        parametro.put("aliquotaPadrao", "2.00");
        parametro.put("prazoPagamento", 30);
        long idParametro = api.post("/api/parametros-itbi", parametro).ok().path("id").asLong();
        String cnpjVendedor = cnpj();
        String cnpjComprador = cnpj();
        long imovel = avulso("Vendedor do Imóvel Ltda", cnpjVendedor);
        api.post("/api/pessoa", Map.of("nome", "Comprador do Imóvel Ltda", "cnpjCpf", cnpjComprador)).ok();
        long comprador = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjComprador);
        long vendedor = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjVendedor);

        Map<String, Object> declaracao = new HashMap<>();
        declaracao.put("parametroItbi", idParametro);
        declaracao.put("tipoCadastro", 9);
        declaracao.put("cadastroGeral", imovel);
        declaracao.put("valor", 200000);
        declaracao.put("baseCalculo", 200000);
        declaracao.put("aliquota", 2);
        declaracao.put("compradores", List.of(Map.of("pessoa", comprador, "principal", true, "percentual", 100)));
        declaracao.put("vendedores", List.of(Map.of("pessoa", vendedor, "principal", true, "percentual", 100)));
        declaracao.put("novosProprietarios", List.of(Map.of("pessoa", comprador, "principal", false, "vinculo", 1)));
        Api.Response semPrincipal = api.post("/api/itbi", declaracao);
        assertThat(semPrincipal.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semPrincipal.body()).contains("Necessário informar um novo proprietário principal.");

        declaracao.put("novosProprietarios", List.of(Map.of("pessoa", comprador, "principal", true, "vinculo", 1,
                "percentual", 100)));
        long id = api.post("/api/itbi", declaracao).ok().path("idItbi").asLong();
        Map<String, Object> itbi = jdbc.queryForMap("select transferido, datavencimento, cadastrogeral from"
                + " tribimobiliarioitbi where idsequencia = ?", id);
        assertThat(itbi.get("transferido")).isEqualTo("N");
        assertThat(itbi.get("cadastrogeral")).isEqualTo(imovel);
        assertThat(itbi.get("datavencimento").toString()).isEqualTo(LocalDate.now().plusDays(30).toString());
        assertThat(jdbc.queryForList("select compradorvendedor from tribproprietarioitbi where idsequencia = ?",
                String.class, id)).containsExactlyInAnyOrder("C", "V", "T");
    }
}
