/*
 * Builds a single-payment bloqueto inside one transaction that is committed only at the end. The
 * steps run in order: check that the dívida offers the payment form, read the open parcels'
 * revenue lines with that form's discount percentages, and take a number from a sequence named by
 * entity and current year. The shared emitir helper then writes the bloqueto. After that, each
 * revenue line's discount is computed and written, along with the bloqueto total, before the bar
 * code is generated.
 */
package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * The AISE legacy tax web service's {@code tbloquetos/gerarBloquetoCotaUnica} (AiseBloquetoServiceRest
 * .geraBoletoPorFormaPagamento; see {@link AiseStandIn}): the bloqueto of a debt (entidade, exercicioDebito,
 * tipoCadastro, cadastroGeral, divida, subDivida) in one payment form of its dívida, written as the legacy server
 * writes it: the debt's open parcels (those of the form's parcel ranges, TRIBGUIAFORMAPAGPARCELA, when it has any)
 * with the form's discounts by receita (TRIBGUIAFORMAPAGRECEITA: on the principal, interest, fine and correction, in
 * percent), due at the form's date (dataVencimento), for the register's person, with its arrecadação bar code. A
 * debt without open parcels, or a payment form that its dívida does not have, is refused.
 */
final class AiseCotaUnica {

    private AiseCotaUnica() {
    }

    static ObjectNode gerar(JsonNode pedido) throws SQLException {
        JsonNode data = pedido.path("dataVencimento");
        LocalDate vencimento = data.isArray() ? LocalDate.of(data.get(0).asInt(), data.get(1).asInt(), data.get(2).asInt())
                : LocalDate.parse(data.asText());
        Object[] chave = {pedido.path("entidade").asLong(), pedido.path("exercicioDebito").asLong(), pedido.path("divida").asLong(),
                pedido.path("formaPagamento").asLong()};
        try (Connection connection = AiseParcelamentos.connection()) {
            connection.setAutoCommit(false);
            if (AiseParcelamentos.query(connection, "select 1 from tribguiarecolhimentoformapag where entidade = ? and exercicio = ?"
                    + " and guiarecolhimento = ? and formapagamento = ?", chave).isEmpty()) {
                throw new IllegalArgumentException("Forma de pagamento " + chave[3] + " não cadastrada na dívida " + chave[2]);
            }
            List<Map<String, Object>> receitas = AiseParcelamentos.query(connection, "select p.entidade, p.tipocadastro,"
                    + " p.cadastrogeral, cg.pessoa, r.iddebitoparcelareceita, r.valor, coalesce(r.valorjuros, 0) valorjuros,"
                    + " coalesce(r.valormulta, 0) valormulta, coalesce(r.valorcorrecao, 0) valorcorrecao,"
                    + " coalesce(f.desconto, 0) desconto, coalesce(f.descontojuros, 0) descontojuros,"
                    + " coalesce(f.descontomulta, 0) descontomulta, coalesce(f.descontocorrecao, 0) descontocorrecao"
                    + " from tribdebitoparcela p join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                    + " join tribtiposituacaoparcela t on t.tiposituacaoparcela = s.tiposituacaoparcela and t.tipo = 'A'"
                    + " join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                    + " and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral"
                    + " and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida and r.parcela = p.parcela"
                    + " left join tribcadastrogeral cg on cg.tipocadastro = p.tipocadastro and cg.cadastrogeral = p.cadastrogeral"
                    + " left join tribguiaformapagreceita f on f.entidade = p.entidade and f.exercicio = p.exercicio"
                    + " and f.guiarecolhimento = p.guiarecolhimento and f.formapagamento = ? and f.receita = r.receita"
                    + " where p.entidade = ? and p.exercicio = ? and p.tipocadastro = ? and p.cadastrogeral = ?"
                    + " and p.guiarecolhimento = ? and p.subdivida = ? and (not exists (select 1 from tribguiaformapagparcela g"
                    + " where g.entidade = p.entidade and g.exercicio = p.exercicio and g.guiarecolhimento = p.guiarecolhimento"
                    + " and g.formapagamento = ?) or exists (select 1 from tribguiaformapagparcela g where g.entidade = p.entidade"
                    + " and g.exercicio = p.exercicio and g.guiarecolhimento = p.guiarecolhimento and g.formapagamento = ?"
                    + " and p.parcela between g.parcelainicial and g.parcelafinal)) order by p.parcela, r.receita",
                    chave[3], chave[0], chave[1], pedido.path("tipoCadastro").asLong(), pedido.path("cadastroGeral").asLong(),
                    chave[2], pedido.path("subDivida").asLong(), chave[3], chave[3]);
            if (receitas.isEmpty()) {
                throw new IllegalArgumentException("Débito sem parcelas em aberto na forma de pagamento " + chave[3]);
            }
            String sequencia = "s05bloqueto_" + chave[0] + "_" + LocalDate.now().getYear();
            connection.createStatement().execute("create sequence if not exists " + sequencia);
            long numero = ((Number) AiseParcelamentos.query(connection, "select nextval(?) v", sequencia).get(0).get("v")).longValue();
            ObjectNode bloqueto = AiseParcelamentos.emitir(connection, receitas, vencimento, pedido, "AISE", "Cota única", numero);
            BigDecimal descontos = BigDecimal.ZERO;
            for (Map<String, Object> r : receitas) {
                BigDecimal desconto = BigDecimal.ZERO;
                for (String parte : List.of("", "juros", "multa", "correcao")) {
                    desconto = desconto.add(((BigDecimal) r.get("valor" + parte)).multiply((BigDecimal) r.get("desconto" + parte))
                            .movePointLeft(2)).setScale(2, RoundingMode.HALF_UP);
                }
                AiseParcelamentos.execute(connection, "update tribbloquetodebito set valordesconto = ? where entidade = ?"
                        + " and exerciciobloqueto = ? and bloqueto = ? and iddebitoparcelareceita = ?", desconto, chave[0],
                        (long) LocalDate.now().getYear(), numero, r.get("iddebitoparcelareceita"));
                descontos = descontos.add(desconto);
            }
            AiseParcelamentos.execute(connection, "update tribbloqueto set valordesconto = ? where idkey = ?", descontos,
                    bloqueto.path("id").asLong());
            bloqueto.put("valorDesconto", descontos).put("valorAPagar", bloqueto.path("valorAPagar").decimalValue().subtract(descontos));
            AiseBloquetos.codigoBarras(connection, bloqueto, vencimento, numero);
            connection.commit();
            return bloqueto;
        }
    }
}
