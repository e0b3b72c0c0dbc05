package br.com.ralronex.stubs.aise;

import static br.com.ralronex.stubs.aise.AiseParcelamentos.connection;
import static br.com.ralronex.stubs.aise.AiseParcelamentos.insert;
import static br.com.ralronex.stubs.aise.AiseParcelamentos.query;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The AISE legacy tax web service's DataSnap route {@code tcertidao/gerar} (see {@link AiseStandIn}, which hands it
 * here): the certidão de débitos the legacy server issues on the municipality's database. The request
 * (GeraCertidaoEnvio) names the document type, and either a register (tipoCadastro, cadastroGeral: the certidão of
 * that register) or only a CPF/CNPJ (cnpjCpf: the certidão of the contributor, over the registers the person owns
 * or is principal of). Its kind (subtipo) follows the open parcels (situation of type 1) of those registers: none,
 * negativa (N); all still to fall due, positiva com efeito de negativa (X); any overdue, positiva (P). The certidão
 * is written to tribdocumento for the main entity in the current exercise, numbered from the program's sequence of
 * its document group ({@link #numero}), with a validation code, the requerente, the finalidade (by its type, sequence
 * and exercise, active) and the other finalidade text; the answer carries its exercise, type and number. An unknown
 * document type, register, contributor or finalidade, or an entity without tax settings in the exercise, is refused
 * (500 {"error": message}, as DataSnap answers a server exception).
 */
final class AiseCertidoes {

    private AiseCertidoes() {
    }

    static synchronized Map<String, Object> gerar(JsonNode pedido) throws SQLException {
        long tipoDocumento = pedido.path("tipoDocumento").asLong();
        boolean porCadastro = pedido.hasNonNull("cadastroGeral") && pedido.path("cadastroGeral").asLong() > 0;
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            if (query(connection, "select 1 from tribdocumentotipo where tipodocumento = ?", tipoDocumento).isEmpty()) {
                throw new IllegalArgumentException("Tipo de documento " + tipoDocumento + " não encontrado");
            }
            long exercicio = LocalDate.now().getYear();
            List<Map<String, Object>> tributacao = query(connection, "select t.idkey, t.entidade from tribentidadetributacao t"
                    + " join entidade e on e.entidade = t.entidade where e.entidadeprincipal = 'S' and t.exercicio = ?", exercicio);
            if (tributacao.isEmpty()) {
                throw new IllegalArgumentException("Entidade principal sem parâmetros de tributação em " + exercicio);
            }
            Object entidade = tributacao.get(0).get("entidade");
            Map<String, Object> documento = new LinkedHashMap<>();
            String cadastros;
            Object[] chave;
            if (porCadastro) {
                List<Map<String, Object>> cadastro = query(connection, "select idkey, pessoa from tribcadastrogeral"
                        + " where tipocadastro = ? and cadastrogeral = ?", pedido.path("tipoCadastro").asLong(),
                        pedido.path("cadastroGeral").asLong());
                if (cadastro.isEmpty()) {
                    throw new IllegalArgumentException("Cadastro " + pedido.path("cadastroGeral").asText() + " não encontrado");
                }
                documento.put("tribcadastrogeral_idkey", cadastro.get(0).get("idkey"));
                documento.put("tipocadastro", pedido.path("tipoCadastro").asLong());
                documento.put("cadastrogeral", pedido.path("cadastroGeral").asLong());
                documento.put("pessoa", cadastro.get(0).get("pessoa"));
                cadastros = "select idkey from tribcadastrogeral where idkey = ?";
                chave = new Object[] {cadastro.get(0).get("idkey")};
            } else {
                List<Map<String, Object>> pessoa = query(connection, "select pessoa from pessoa where cnpj_cpf = ?",
                        pedido.path("cnpjCpf").asText().trim());
                if (pessoa.isEmpty()) {
                    throw new IllegalArgumentException("Contribuinte " + pedido.path("cnpjCpf").asText() + " não encontrado");
                }
                documento.put("pessoa", pessoa.get(0).get("pessoa"));
                documento.put("cnpj_cpf", pedido.path("cnpjCpf").asText().trim());
                cadastros = "select idkey from tribcadastrogeral where pessoa = ? union select tribcadastrogeral_idkey"
                        + " from tribproprietario where pessoa = ?";
                chave = new Object[] {pessoa.get(0).get("pessoa"), pessoa.get(0).get("pessoa")};
            }
            Map<String, Object> abertas = query(connection, "select count(*) abertas, count(*) filter (where p.datavencimento"
                    + " < current_date) vencidas from tribdebitoparcela p join tribsituacaoparcela s on s.situacaoparcela ="
                    + " p.situacaodebito join tribcadastrogeral c on c.tipocadastro = p.tipocadastro and c.cadastrogeral ="
                    + " p.cadastrogeral where s.tiposituacaoparcela = 1 and c.idkey in (" + cadastros + ")", chave).get(0);
            String subtipo = ((Number) abertas.get("vencidas")).longValue() > 0 ? "P"
                    : ((Number) abertas.get("abertas")).longValue() > 0 ? "X" : "N";
            if (pedido.path("finalidadeSequencia").asLong() > 0) {
                List<Map<String, Object>> finalidade = query(connection, "select idkey from tribdocumentofinalidade"
                        + " where tipodocumento = ? and sequencia = ? and exercicio = ? and coalesce(ativo, 'S') = 'S'", tipoDocumento,
                        pedido.path("finalidadeSequencia").asLong(), pedido.path("exercicio").asLong());
                if (finalidade.isEmpty()) {
                    throw new IllegalArgumentException("Finalidade " + pedido.path("finalidadeSequencia").asText()
                            + " do documento " + tipoDocumento + " não encontrada");
                }
                documento.put("tribdocumentofinalidade_idkey", finalidade.get(0).get("idkey"));
                documento.put("sequenciafinalidade", pedido.path("finalidadeSequencia").asLong());
            }
            long numero = numero(connection, entidade, exercicio, tipoDocumento);
            documento.putAll(Map.of("idkey", next(connection), "documento", numero, "entidade", entidade, "exercicio", exercicio,
                    "tipodocumento", tipoDocumento, "tribentidadetributacao_idkey", tributacao.get(0).get("idkey"),
                    "dataemissao", LocalDate.now(), "codigovalidacao", UUID.randomUUID().toString().replace("-", "").toUpperCase(),
                    "subtipo", subtipo, "usuario", "AISE"));
            documento.putAll(Map.of("situacao", 1L, "web", false, "requerente", pedido.path("nomeRequerente").asText(""),
                    "cpfrequerente", pedido.path("cpfRequerente").asText(""), "outrafinalidade",
                    pedido.path("finalidadeOutros").asText("")));
            if (!pedido.path("tipoPessoaRequerente").asText("").isBlank()) {
                documento.put("tipopessoarequerente", pedido.path("tipoPessoaRequerente").asText().substring(0, 1));
            }
            insert(connection, "tribdocumento", documento);
            connection.commit();
            return Map.of("exercicio", exercicio, "tipoDocumento", tipoDocumento, "documento", numero, "retorno", "OK");
        }
    }

    /**
     * The document's number, from the sequence the program numbers the type with: that of its lowest document group,
     * of the entidade and exercise when any of the type's groups is numbered by exercise, else of the entidade; made
     * after the highest number of the group's types when missing. A type without group: after its highest number.
     */
    static long numero(Connection connection, Object entidade, long exercicio, long tipoDocumento) throws SQLException {
        Map<String, Object> grupo = query(connection, "select min(g.grupodocumento) grupo, coalesce(bool_or("
                + "g.sequenciaporexercicio = 'S'), false) porexercicio from tribdocumentogrupo g join tribdocumentogrupotipo t"
                + " using (grupodocumento) where t.tipodocumento = ?", tipoDocumento).get(0);
        boolean porExercicio = Boolean.TRUE.equals(grupo.get("porexercicio")) || grupo.get("grupo") == null;
        long maior = ((Number) query(connection, "select coalesce(max(documento), 0) + 1 n from tribdocumento where entidade = ?"
                + " and (not ? or exercicio = ?) and tipodocumento in (select g2.tipodocumento from tribdocumentogrupotipo g1"
                + " join tribdocumentogrupotipo g2 using (grupodocumento) where g1.tipodocumento = ? union select ?)",
                entidade, porExercicio, exercicio, tipoDocumento, tipoDocumento).get(0).get("n")).longValue();
        if (grupo.get("grupo") == null) {
            return maior;
        }
        String sequencia = "s05documentogrupo_" + entidade + (porExercicio ? "_" + exercicio : "") + "_" + grupo.get("grupo");
        connection.createStatement().execute("create sequence if not exists " + sequencia + " start with " + maior);
        return ((Number) query(connection, "select nextval(?) v", sequencia).get(0).get("v")).longValue();
    }

    /** The next key of the program's sequence of documents, made (after the highest key) when the database has none. */
    static long next(Connection connection) throws SQLException {
        if (Boolean.FALSE.equals(query(connection, "select to_regclass('s_tribdocumento_id') is not null e").get(0).get("e"))) {
            connection.createStatement().execute("create sequence if not exists s_tribdocumento_id start with "
                    + query(connection, "select coalesce(max(idkey), 0) + 1 m from tribdocumento").get(0).get("m"));
        }
        return ((Number) query(connection, "select nextval('s_tribdocumento_id') v").get(0).get("v")).longValue();
    }
}
