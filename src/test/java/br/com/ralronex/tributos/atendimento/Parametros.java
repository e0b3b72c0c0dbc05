package br.com.ralronex.tributos.atendimento;

import br.com.ralronex.tributos.support.Api;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The parameters that the service desk, accounting and report routes read and that have no default: general ones
 * (ParametroGeral, module 05) through /api/parametros-gerais, those of the entity's exercise through
 * /api/parametros-entidade-exercicio; each written once per database (the tests share it), left as it is when
 * another test wrote it first.
 */
public final class Parametros {

    private Parametros() {
    }

    /** Writes each parameter (key, value, key, value, ...) that is not there yet. */
    public static void gerais(Api api, String... parametrosEValores) {
        for (int i = 0; i < parametrosEValores.length; i += 2) {
            Api.Response atual = api.get("/api/parametros-gerais?modulo=05&parametro=" + parametrosEValores[i]);
            if (atual.status() != HttpStatus.OK || atual.json().isMissingNode()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametrosEValores[i],
                        "valor", parametrosEValores[i + 1])).ok();
            }
        }
    }

    /** Those that the tracing of registers (rastreamento) and the taxpayer's statement read, all off. */
    public static void rastreamento(Api api) {
        gerais(api, "CONSIDERAAVULSORASTREAMENTO", "S", "VERIFICADEVEDORSOLIDARIOCND", "N",
                "CERTIDAOCNDQDOSEMCONTRATO", "N", "UTILIZACONVENCAOCONDOMINIO", "N", "EMITECERTIDAOCADMOBILIARIO", "N",
                "CONSIDERACNPJRAIZRASTREAMENTO", "N", "VERIFICASOCIORASTREAMENTO", "N", "CONSIDERACONTENCIOSOCND", "N",
                "VALIDAPAGAMENTOENTRADACND", "N", "CONSCONTRATOSOCIALRASTREAMENTO", "N", "CODIGOAUTORIZACAOWEBISS", "",
                "ENDERECOINTEGRACAOWEBISS", "", "EMPRESAISS", "", "CONSCONTRATOSOCIALATENDIMENTO", "N");
    }

    /**
     * The parameter of the principal entity's exercise (module 05), written when missing; the exercise row (which
     * the program only reads) is made when missing.
     */
    public static void entidadeExercicio(Api api, JdbcTemplate jdbc, long entidade, long exercicio, String parametro,
            String valor) {
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990400 + ?, ?, ? where not exists "
                + "(select 1 from exercicio where exercicio = ? and entidade = ?)", exercicio % 100, exercicio, entidade,
                exercicio, entidade);
        long id = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?", Long.class,
                exercicio, entidade);
        if (jdbc.queryForObject("select count(*) from parametroentidadeexercicio where exercicio_idkey = ? and "
                + "modulo = '05' and parametro = ?", Long.class, id, parametro) == 0) {
            api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", id), "modulo", "05",
                    "parametro", parametro, "valor", valor)).ok();
        }
    }
}
