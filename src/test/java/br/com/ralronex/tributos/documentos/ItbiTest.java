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

    /**
     * A normal ITBI's debt (generated through AISE, its tax on the parameter's revenue) is open; with no boleto model on
     * the parameter its boleto is refused. Its cancellation (through AISE, the OXY cancellation being off) is refused
     * while the parameter has no default deduction motive; with one, the declaration is cancelled with its open parcel
     * (its observation after the ones it had), and cancelling it again is refused.
     */
    @Test
    void debtIsGeneratedAndTheDeclarationCancelled() throws Exception {
        long id = declaracaoNormal("ITBIC");
        assertThat(api.post("/api/itbi/" + id + "/bloqueto", Map.of("usuario", "TESTE")).body())
                .contains("Não há débito gerado para o ITBI");

        fiscal().post("/api/itbi/" + id + "/debito", Map.of("usuario", FISCAL)).ok();
        String parcela = " from tribdebitoparcela p join tribimobiliarioitbi i on i.entidade = p.entidade and i.exercicio ="
                + " p.exercicio and i.tipocadastro = p.tipocadastro and i.cadastrogeral = p.cadastrogeral and i.guiarecolhimento"
                + " = p.guiarecolhimento and i.subdivida = p.subdivida where i.idsequencia = ?";
        assertThat(jdbc.queryForObject("select p.situacaodebito" + parcela, Long.class, id)).isEqualTo(1L);
        assertThat(jdbc.queryForObject("select sum(r.valor) from tribdebitoparcelareceita r join tribdebitoparcela p using"
                + " (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela)"
                + parcela.substring(parcela.indexOf(" join tribimobiliarioitbi")), Double.class, id)).isEqualTo(200000.0);
        Api.Response semModelo = api.post("/api/itbi/" + id + "/bloqueto", Map.of("usuario", "TESTE"));
        assertThat(semModelo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semModelo.body()).contains("não possui o relatório de boleto configurado");

        Map<String, Object> cancelamento = Map.of("usuario", "TESTE", "motivo", "Desistência da compra");
        Api.Response semMotivo = api.post("/api/itbi/" + id + "/cancelar", cancelamento);
        assertThat(semMotivo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semMotivo.body()).contains("Não há motivo de dedução padrão configurado");
        long motivo = jdbc.queryForObject("select coalesce(max(motivodesconto), 0) + 1 from tribmotivodesconto", Long.class);
        jdbc.update("insert into tribmotivodesconto (motivodesconto, entidade, exercicio, descricao) values (?, ?, ?,"
                + " 'Cancelamento de ITBI por desistência')", motivo, entidadePrincipal(), EXERCICIO);
        JsonNode parametro = api.get("/api/parametros-itbi/" + idParametro).ok();
        ((com.fasterxml.jackson.databind.node.ObjectNode) parametro).putObject("motivoDeducaoPadraoExercicio").put("id", motivo);
        api.put("/api/parametros-itbi/" + idParametro, parametro).ok();

        assertThat(api.post("/api/itbi/" + id + "/observacao", Map.of("observacao", "Comprador desistiu")).ok()
                .path("sequencia").asLong()).isEqualTo(1);
        api.post("/api/itbi/" + id + "/cancelar", cancelamento).ok();
        assertThat(jdbc.queryForObject("select transferido from tribimobiliarioitbi where idsequencia = ?", String.class, id))
                .isEqualTo("C");
        assertThat(jdbc.queryForObject("select p.situacaodebito" + parcela, Long.class, id)).isEqualTo(7L);
        assertThat(jdbc.queryForList("select observacao from tribimobiliarioitbiobs where idsequencia = ? order by sequencia",
                String.class, id)).containsExactly("Comprador desistiu", "Cancelado: Desistência da compra");
        Api.Response denovo = api.post("/api/itbi/" + id + "/cancelar", cancelamento);
        assertThat(denovo.status()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(denovo.body()).contains("não está aguardando transferência");
    }

    /**
     * A real estate agency (imobiliária) of a person and its register; a second agency of the same person is refused.
     * A register is linked to it once, and an agency with registers linked cannot be removed.
     */
    @Test
    void realEstateAgencyKeepsItsRegisters() {
        String cnpj = cnpj();
        long cadastro = avulso("Imobiliária Boa Casa Ltda", cnpj);
        long pessoa = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpj);
        Map<String, Object> imobiliaria = Map.of("pessoa", Map.of("id", pessoa), "tipoCadastro", 9, "cadastroGeral", cadastro,
                "ativo", true);
        long id = api.post("/api/imobiliarias", imobiliaria).ok().path("id").asLong();
        assertThat(api.post("/api/imobiliarias", imobiliaria).body()).contains("Pessoa já vinculada com outra imobiliária " + id);

        long imovel = avulso("Proprietário Atendido Ltda", cnpj());
        Map<String, Object> vinculo = Map.of("idImobiliaria", id, "tipoCadastro", 9, "cadastroGeral", imovel,
                "dataInclusaoVinculo", LocalDate.now().toString());
        api.post("/api/imobiliarias-cadastro", vinculo).ok();
        assertThat(api.post("/api/imobiliarias-cadastro", vinculo).body()).contains("Cadastro já vinculado à imobiliária!");
        assertThat(api.delete("/api/imobiliarias/" + id).body()).contains("existem cadastros vinculados");
        assertThat(api.get("/api/imobiliarias/" + id + "/resumo").ok().path("cpfCnpj").asText()).isEqualTo(cnpj);
    }

    /**
     * The certidão de quitação of a declaration (issued through AISE, the OXY issue being off) is refused while its
     * debt is unpaid (nor is the declaration among the paid ones); paid, it is issued as a document of type 34 of the declaration for the requerente.
     */
    @Test
    void settlementCertificateOfAPaidDeclaration() throws Exception {
        Documentos.tipos(jdbc, api, entidadePrincipal(), Map.of(34L, "Certidão de quitação de ITBI"));
        long id = declaracaoNormal("ITBIQ");
        fiscal().post("/api/itbi/" + id + "/debito", Map.of("usuario", FISCAL)).ok();
        Map<String, Object> pedido = Map.of("tipoCadastro", 9, "cadastroGeral", imovel, "cpfRequerente", "52998224725",
                "tipoRequerente", "F", "requerente", "Requerente da Quitação", "finalidade", 1);
        assertThat(api.post("/api/certidaoquitacaoitbi/documento", pedido).body()).contains("Declaração sem débito pago");
        List<Map<String, Long>> pagos = List.of(Map.of("idItbi", id));
        assertThat(api.post("/api/itbi/verificar-pagamentos", pagos).ok()).isEmpty();

        // the payment itself is the banks' job (another group): the parcel is marked paid
        jdbc.update("update tribdebitoparcela p set situacaodebito = 2 from tribimobiliarioitbi i where i.idsequencia = ?"
                + " and p.entidade = i.entidade and p.exercicio = i.exercicio and p.tipocadastro = i.tipocadastro"
                + " and p.cadastrogeral = i.cadastrogeral and p.guiarecolhimento = i.guiarecolhimento"
                + " and p.subdivida = i.subdivida", id);
        assertThat(values(api.post("/api/itbi/verificar-pagamentos", pagos).ok(), "idItbi")).containsExactly(String.valueOf(id));
        long documento = api.post("/api/certidaoquitacaoitbi/documento", pedido).ok().path("documento").asLong();
        Map<String, Object> certidao = jdbc.queryForMap("select tipodocumento, requerente, cadastrogeral from tribdocumento"
                + " where idsequenciaitbi = ?", id);
        assertThat(certidao.get("tipodocumento")).isEqualTo(34L);
        assertThat(certidao.get("requerente")).isEqualTo("Requerente da Quitação");
        assertThat(certidao.get("cadastrogeral")).isEqualTo(imovel);
        assertThat(documento).isPositive();
    }

    /** A declaration of a normal (compra e venda) ITBI, of a new kind, with its new principal owner. */
    private long declaracaoNormal(String tributo) {
        declaracao(tributo);
        long tipo = jdbc.queryForObject("select coalesce(max(idtipoitbi), 0) + 1 from tribtipoitbi", Long.class);
        jdbc.update("insert into tribtipoitbi (idtipoitbi, descricao, normal, isencao, financiado, anuencia, partilha)"
                + " values (?, 'Compra e venda', 'S', 'N', 'N', 'N', 'N')", tipo);
        declaracao.put("tipoItbi", tipo);
        declaracao.put("novosProprietarios", List.of(Map.of("pessoa", comprador, "principal", true, "vinculo", 1,
                "percentual", 100)));
        return api.post("/api/itbi", declaracao).ok().path("idItbi").asLong();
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
