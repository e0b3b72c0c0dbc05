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
 * without a new principal owner is refused. Its transfer moves the register to the new owners.
 */
class ItbiTest extends DebitosTest {

    private long idParametro;
    private long imovel;
    private long comprador;
    private Map<String, Object> declaracao;

    @Test
    void declarationWaitsForTransferWithItsOwners() {
        declaracao("ITBIV");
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

    /**
     * The transfer (through AISE, the OXY transfer being off): refused while the ITBI's debt is unpaid, then, the
     * parameter transferring without payment, the register passes to its new owner and the declaration is
     * transferred.
     */
    @Test
    void transferMovesTheRegisterToTheNewOwners() {
        declaracao("ITBIT");
        declaracao.put("novosProprietarios", List.of(Map.of("pessoa", comprador, "principal", true, "vinculo", 1,
                "percentual", 100)));
        long id = api.post("/api/itbi", declaracao).ok().path("idItbi").asLong();

        Api.Response naoPago = api.post("/api/itbi/" + id + "/transferir", Map.of("usuario", "TESTE"));
        assertThat(naoPago.status()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(naoPago.body()).contains("ainda não foi pago");
        JsonNode parametro = api.get("/api/parametros-itbi/" + idParametro).ok();
        ((com.fasterxml.jackson.databind.node.ObjectNode) parametro).put("transfereSemPagamento", true);
        api.put("/api/parametros-itbi/" + idParametro, parametro).ok();

        api.post("/api/itbi/" + id + "/transferir", Map.of("usuario", "TESTE")).ok();
        assertThat(jdbc.queryForObject("select transferido from tribimobiliarioitbi where idsequencia = ?", String.class, id))
                .isEqualTo("T");
        assertThat(jdbc.queryForList("select p.pessoa from tribproprietario p join tribcadastrogeral c on c.idkey ="
                + " p.tribcadastrogeral_idkey where c.tipocadastro = 9 and c.cadastrogeral = ?", Long.class, imovel))
                .containsExactly(comprador);
        assertThat(jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, imovel)).isEqualTo(comprador);
    }

    /** A sale of a new register (avulso) of a seller to a new buyer, under a new ITBI parameter of a new dívida. */
    private void declaracao(String tributo) {
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidadePrincipal(), EXERCICIO, novaDivida(tributo, "ITBI"));
        Map<String, Object> parametro = new HashMap<>();
        parametro.put("descricao", "ITBI de venda");
        parametro.put("divida", api.get("/api/divida/" + idDivida).ok());
        parametro.put("tributoPadrao", api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0));
        parametro.put("aliquotaPadrao", "2.00");
        parametro.put("prazoPagamento", 30);
        idParametro = api.post("/api/parametros-itbi", parametro).ok().path("id").asLong();
        String cnpjVendedor = cnpj();
        String cnpjComprador = cnpj();
        imovel = avulso("Vendedor do Imóvel Ltda", cnpjVendedor);
        api.post("/api/pessoa", Map.of("nome", "Comprador do Imóvel Ltda", "cnpjCpf", cnpjComprador)).ok();
        comprador = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjComprador);
        long vendedor = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjVendedor);

        declaracao = new HashMap<>();
        declaracao.put("parametroItbi", idParametro);
        declaracao.put("tipoCadastro", 9);
        declaracao.put("cadastroGeral", imovel);
        declaracao.put("valor", 200000);
        declaracao.put("baseCalculo", 200000);
        declaracao.put("aliquota", 2);
        declaracao.put("compradores", List.of(Map.of("pessoa", comprador, "principal", true, "percentual", 100)));
        declaracao.put("vendedores", List.of(Map.of("pessoa", vendedor, "principal", true, "percentual", 100)));
    }
}
