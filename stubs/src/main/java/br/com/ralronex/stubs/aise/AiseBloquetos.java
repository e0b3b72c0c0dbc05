package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The AISE legacy tax web service's bloquetos of debts (see {@link AiseStandIn}, which numbers them and hands them
 * here), written as the legacy server writes them on the municipality's database:
 * <ul>
 * <li>{@code tbloquetos/gerar} (the debts' transport, with usuario and, for an ITBI, pessoa and emissaoItbi): the
 * bloqueto is written to tribbloqueto with one tribbloquetodebito a receita of the chosen parcels (as
 * {@link AiseParcelamentos} writes its own), for the request's person (an ITBI's buyer) or the register's, due at the
 * parcels' latest due date (not before today), with its arrecadação bar code (FEBRABAN: segment 1, value in reais,
 * the entity as company, the due date and the nosso número, year and bloqueto); answers it with its bar code and
 * linha digitável;</li>
 * <li>{@code imprimirbloquetoitbi}: the lines of a bloqueto issued for the debt of the declaration (idsequencia); one
 * of another debt is refused.</li>
 * </ul>
 */
final class AiseBloquetos {

    private AiseBloquetos() {
    }

    static ObjectNode gerar(JsonNode pedido, List<JsonNode> debitos, long numero) throws SQLException {
        try (Connection connection = AiseParcelamentos.connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> receitas = new ArrayList<>();
            for (JsonNode debito : debitos) {
                List<Long> parcelas = new ArrayList<>();
                debito.path("Parcelas").path("items").forEach(parcela -> parcelas.add(parcela.path("Parcela").asLong()));
                if (parcelas.isEmpty()) {
                    parcelas.add(debito.path("Parcela").asLong());
                }
                receitas.addAll(AiseParcelamentos.query(connection, "select p.entidade, p.tipocadastro, p.cadastrogeral,"
                        + " coalesce(?::bigint, cg.pessoa) pessoa, p.datavencimento, r.iddebitoparcelareceita, r.valor,"
                        + " coalesce(r.valorjuros, 0) valorjuros, coalesce(r.valormulta, 0) valormulta,"
                        + " coalesce(r.valorcorrecao, 0) valorcorrecao from tribdebitoparcela p"
                        + " join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                        + " and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral"
                        + " and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida and r.parcela = p.parcela"
                        + " left join tribcadastrogeral cg on cg.tipocadastro = p.tipocadastro and cg.cadastrogeral = p.cadastrogeral"
                        + " where p.entidade = ? and p.exercicio = ? and p.tipocadastro = ? and p.cadastrogeral = ?"
                        + " and p.guiarecolhimento = ? and p.subdivida = ? and p.parcela = any (?) order by p.parcela, r.receita",
                        pedido.hasNonNull("pessoa") ? pedido.path("pessoa").asLong() : null, debito.path("Entidade").asLong(),
                        debito.path("Exercicio").asLong(), debito.path("TipoCadastro").asLong(), debito.path("CadastroGeral").asLong(),
                        debito.path("GuiaRecolhimento").asLong(), debito.path("SubDivida").asLong(),
                        connection.createArrayOf("bigint", parcelas.toArray())));
            }
            if (receitas.isEmpty()) {
                throw new IllegalArgumentException("Nenhuma parcela dos débitos informados");
            }
            LocalDate vencimento = receitas.stream().map(r -> ((java.sql.Date) r.get("datavencimento")).toLocalDate())
                    .max(Comparator.naturalOrder()).filter(data -> data.isAfter(LocalDate.now())).orElse(LocalDate.now());
            ObjectNode bloqueto = AiseParcelamentos.emitir(connection, receitas, vencimento, pedido,
                    pedido.path("usuario").asText("AISE"), pedido.path("emissaoItbi").asBoolean() ? "Emissão de ITBI" : null, numero);
            codigoBarras(connection, bloqueto, vencimento, numero);
            connection.commit();
            return bloqueto;
        }
    }

    /**
     * Gives the bloqueto written by AiseParcelamentos.emitir its arrecadação bar code (FEBRABAN: segment 1, its value to
     * pay in reais, the entity as company, the due date and the nosso número, year and bloqueto) and linha digitável,
     * in tribbloqueto and in the answer.
     */
    static void codigoBarras(Connection connection, ObjectNode bloqueto, LocalDate vencimento, long numero) throws SQLException {
        String nossoNumero = String.format("%04d%013d", LocalDate.now().getYear(), numero);
        String semDigito = "816" + String.format("%011d", bloqueto.path("valorAPagar").decimalValue().movePointRight(2)
                .setScale(0, RoundingMode.HALF_UP).longValueExact()) + String.format("%04d", bloqueto.path("entidade").asLong() % 10000)
                + vencimento.format(DateTimeFormatter.BASIC_ISO_DATE) + nossoNumero;
        String codigoBarras = semDigito.substring(0, 3) + modulo10(semDigito) + semDigito.substring(3);
        StringBuilder linha = new StringBuilder();
        for (int campo = 0; campo < 44; campo += 11) {
            linha.append(codigoBarras, campo, campo + 11).append(modulo10(codigoBarras.substring(campo, campo + 11)));
        }
        AiseParcelamentos.execute(connection, "update tribbloqueto set codigobarras = ?, nossonumero = ? where idkey = ?",
                codigoBarras, nossoNumero, bloqueto.path("id").asLong());
        bloqueto.put("codigoBarras", codigoBarras).put("linhaDigitavel", linha.toString()).put("nossoNumero", nossoNumero);
    }

    static List<String> doItbi(long bloqueto, long idSequencia) throws SQLException {
        List<String> linhas = new ArrayList<>();
        try (Connection connection = AiseParcelamentos.connection()) {
            for (Map<String, Object> b : AiseParcelamentos.query(connection, "select distinct b.exerciciobloqueto, b.tipocadastro,"
                    + " b.cadastrogeral, b.datavencimento, b.codigobarras, b.valorprincipal + coalesce(b.valorjuros, 0)"
                    + " + coalesce(b.valormulta, 0) + coalesce(b.valorcorrecao, 0) - coalesce(b.valordesconto, 0) valor"
                    + " from tribimobiliarioitbi i join tribdebitoparcelareceita r on r.entidade = i.entidade"
                    + " and r.exercicio = i.exercicio and r.tipocadastro = i.tipocadastro and r.cadastrogeral = i.cadastrogeral"
                    + " and r.guiarecolhimento = i.guiarecolhimento and r.subdivida = i.subdivida"
                    + " join tribbloquetodebito bd on bd.iddebitoparcelareceita = r.iddebitoparcelareceita"
                    + " join tribbloqueto b on b.entidade = bd.entidade and b.exerciciobloqueto = bd.exerciciobloqueto"
                    + " and b.bloqueto = bd.bloqueto where i.idsequencia = ? and b.bloqueto = ?", idSequencia, bloqueto)) {
                linhas.add("Bloqueto " + bloqueto + "/" + b.get("exerciciobloqueto") + " cadastro " + b.get("tipocadastro") + "/"
                        + b.get("cadastrogeral") + " vencimento " + b.get("datavencimento") + " valor "
                        + ((BigDecimal) b.get("valor")).setScale(2, RoundingMode.HALF_UP).toPlainString());
                linhas.add("Código de barras " + b.get("codigobarras"));
            }
        }
        if (linhas.isEmpty()) {
            throw new IllegalArgumentException("Bloqueto " + bloqueto + " não emitido para o ITBI " + idSequencia);
        }
        return linhas;
    }

    /** The FEBRABAN módulo 10 digit of these digits (weights 2, 1, ... from the right, the products' digits summed). */
    private static int modulo10(String digitos) {
        int soma = 0;
        for (int i = digitos.length() - 1, peso = 2; i >= 0; i--, peso = 3 - peso) {
            int produto = (digitos.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
        }
        return (10 - soma % 10) % 10;
    }
}
