/*
 * Base for the ITBI tests that builds, through the API and a few direct inserts, what a
 * declaration needs: a new dívida with its ITBI parameter, a seller's avulso register and a new
 * buyer. declaracao fills the shared fields and the request map, and declaracaoNormal calls it,
 * adds a new compra e venda kind and the new owner, then posts the declaration. Subclasses may
 * change the map before posting their own.
 */
package br.com.ralronex.tributos.documentos;

import br.com.ralronex.tributos.debitos.DebitosTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Group 48 (ITBI): the declarations the ITBI tests start from, of a new register, parameter and buyer. */
public abstract class ItbiTestBase extends DebitosTest {

    /**
     * These fields are set by declaracao and read by subclasses, so they hold values only after it
     * has run.
     */
    protected long idParametro;
    protected long imovel;
    protected long comprador;
    protected Map<String, Object> declaracao;

    /** A declaration of a normal (compra e venda) ITBI, of a new kind, with its new principal owner. */
    protected long declaracaoNormal(String tributo) {
        declaracao(tributo);
        // The next kind id is one above the highest, or 1 when the table is empty; with highest 7
        // it is 8.
        long tipo = jdbc.queryForObject("select coalesce(max(idtipoitbi), 0) + 1 from tribtipoitbi", Long.class);
        jdbc.update("insert into tribtipoitbi (idtipoitbi, descricao, normal, isencao, financiado, anuencia, partilha)"
                + " values (?, 'Compra e venda', 'S', 'N', 'N', 'N', 'N')", tipo);
        declaracao.put("tipoItbi", tipo);
        // The buyer becomes the sole principal new owner, with 100 percent.
        declaracao.put("novosProprietarios", List.of(Map.of("pessoa", comprador, "principal", true, "vinculo", 1,
                "percentual", 100)));
        // The declaration is posted as built, and its idItbi is returned.
        return api.post("/api/itbi", declaracao).ok().path("idItbi").asLong();
    }

    /** A sale of a new register (avulso) of a seller to a new buyer, under a new ITBI parameter of a new dívida. */
    protected void declaracao(String tributo) {
        // novaDivida creates a dívida for the tax and returns its number, which is looked up with
        // the entity and EXERCICIO to get its idkey.
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidadePrincipal(), EXERCICIO, novaDivida(tributo, "ITBI"));
        Map<String, Object> parametro = new HashMap<>();
        parametro.put("descricao", "ITBI de venda");
        parametro.put("divida", api.get("/api/divida/" + idDivida).ok());
        // The parameter's default tax is the first entry of the dívida's paged tax list.
        parametro.put("tributoPadrao", api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0));
        parametro.put("aliquotaPadrao", "2.00");
        parametro.put("prazoPagamento", 30);
        idParametro = api.post("/api/parametros-itbi", parametro).ok().path("id").asLong();
        String cnpjVendedor = cnpj();
        String cnpjComprador = cnpj();
        imovel = avulso("Vendedor do Imóvel Ltda", cnpjVendedor);
        api.post("/api/pessoa", Map.of("nome", "Comprador do Imóvel Ltda", "cnpjCpf", cnpjComprador)).ok();
        // The buyer's id is read back from pessoa by CNPJ, since only the create call's status is
        // used.
        comprador = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjComprador);
        long vendedor = jdbc.queryForObject("select pessoa from pessoa where cnpj_cpf = ?", Long.class, cnpjVendedor);

        declaracao = new HashMap<>();
        declaracao.put("parametroItbi", idParametro);
        declaracao.put("tipoCadastro", 9);
        declaracao.put("cadastroGeral", imovel);
        declaracao.put("valor", 200000);
        declaracao.put("baseCalculo", 200000);
        // A rate of 2 on the base of 200000, the same value as the parameter's default rate of
        // 2.00.
        declaracao.put("aliquota", 2);
        declaracao.put("compradores", List.of(Map.of("pessoa", comprador, "principal", true, "percentual", 100)));
        declaracao.put("vendedores", List.of(Map.of("pessoa", vendedor, "principal", true, "percentual", 100)));
    }
}
