/*
 * Static helpers for CadastroImobiliarioTestadaValidator. They are predicates over a list of
 * testadas, plus builders of global errors that name a testada by its LogradouroTestada id. The
 * class holds no state and cannot be instantiated.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;

import java.util.List;
import java.util.Objects;

import org.springframework.validation.Errors;

public final class CadastroImobiliarioTestadaValidatorUtils {

    private CadastroImobiliarioTestadaValidatorUtils() {}

    public static void errorValidaTestadaDistritoSetorQuadra(final Errors errors, final Long idLogradouroTestada) {
        // idLogradouroTestada must be non-null, since toString is called on it.
        errors.reject("Testada Inválida", "Erro! Testada de código nº " + idLogradouroTestada.toString() + " está como o distrito, setor e quadra diferente do Cadastro Geral do Imobiliário.");
    }

    public static boolean validaPrincipalInvalido(final List<CadastroImobiliarioTestada> testadas) {
        // Counts principal testadas. A count of 0 returns true, 1 returns false, and 2 returns
        // true, so only exactly one principal passes.
        return testadas.stream().filter(CadastroImobiliarioTestada::getPrincipal).count() != 1L;
    }

    public static boolean existsTestadaUtilizaParaCalculoTrue(final List<CadastroImobiliarioTestada> testadas) {
        return testadas.stream().anyMatch(CadastroImobiliarioTestada::getUtilizaParaCalculo);
    }

    public static boolean notExistsCondominio(final CadastroImobiliario imobiliario) {
        // A condominio whose code is 0 or negative counts as absent, while a code of 12 counts as
        // present.
        return Objects.isNull(imobiliario.getCondominio()) || imobiliario.getCondominio().getCondominio() <= 0L;
    }

    public static boolean existsTestadaUtilizaParaCalculoFalse(final List<CadastroImobiliarioTestada> testadas) {
        return testadas.stream().anyMatch(testada -> !testada.getUtilizaParaCalculo());
    }

    public static void validaTestada(final List<CadastroImobiliarioTestada> testadas, Errors errors) {
        // Adds one error for each testada that is principal but not used for calculation.
        testadas.stream()
                .filter(testada -> testada.getPrincipal() && !testada.getUtilizaParaCalculo())
                .forEach(testada -> CadastroImobiliarioTestadaValidatorUtils.errorValidaTestada(errors, testada.getLogradouroTestada().getId()));
    }

    public static void errorValidaTestada(final Errors errors, final Long idLogradouroTestada) {
        errors.reject("Testada Inválida", "Erro! Testada de código nº " + idLogradouroTestada.toString() + " está como principal e o campo 'USADO PARA CALCULO' está marcado como 'Não'.");
    }

    public static boolean existsTestadaPrincipal(final List<CadastroImobiliarioTestada> testadas) {
        // An empty list gives false.
        return testadas.stream().anyMatch(CadastroImobiliarioTestada::getPrincipal);
    }
}
