/*
 * Validates the testadas of a CadastroImobiliario against tributário module parameters, each read
 * from ParametroGeralService on every call. validate runs the condominium rules, then the
 * principal, quadra and setor rules. If enabled, it then compares each testada's distrito, setor
 * and quadra with the cadastro's localização, and last, unconditionally, it applies the
 * exactly-one-principal rule. A testada's location is reloaded through LogradouroTestadaRepository
 * by its LogradouroTestada id, so the number of lookups grows with the number of testadas.
 * Counting rules live in CadastroImobiliarioTestadaValidatorUtils. Errors are global and
 * accumulate, so one cadastro can collect several.
 */
package br.com.ralronex.tributos.validator;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.validation.CustomValidator;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.repository.LogradouroTestadaRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Component
public class CadastroImobiliarioTestadaValidator implements CustomValidator<CadastroImobiliario> {
    private final ParametroGeralService parametroGeralService;
    private final LogradouroTestadaRepository logradouroTestadaRepository;

    public CadastroImobiliarioTestadaValidator(final ParametroGeralService parametroGeralService,
                                               final LogradouroTestadaRepository logradouroTestadaRepository) {
        this.parametroGeralService = parametroGeralService;
        this.logradouroTestadaRepository = logradouroTestadaRepository;
    }

    @Override
    public boolean supports(final Class<?> clazz) {
        return CadastroImobiliario.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(final Object target, final Errors errors) {
        final CadastroImobiliario cadastroImobiliario = (CadastroImobiliario) target;
        final List<CadastroImobiliarioTestada> testadas = cadastroImobiliario.getTestadas();
        validaCondominioCadastro(errors, cadastroImobiliario, testadas);
        validaTestadaCadastro(errors, cadastroImobiliario, testadas);

        if (this.parametroValidaBoletimLogradouro()) {
            validaTestadaDistritoSetorQuadra(cadastroImobiliario, testadas, errors);
        }

        // This check runs whatever the parameters say. Zero principal testadas gives true, and so
        // do two or more, so a cadastro with no testadas always gets this error.
        if (CadastroImobiliarioTestadaValidatorUtils.validaPrincipalInvalido(testadas)) {
            errors.reject("Testada com Principal Inválido", "O Cadastro deverá possuir obrigatoriamente uma testada");
        }
    }

    private void validaTestadaCadastro(final Errors errors, final CadastroImobiliario cadastroImobiliario,
                                             final List<CadastroImobiliarioTestada> testadas) {
        // With VALIDA_TESTADA_CADASTRO on, the three checks are independent, so one cadastro may
        // get all three errors.
        if (this.parametroValidaTestadaCadastro()) {
            if (!CadastroImobiliarioTestadaValidatorUtils.existsTestadaPrincipal(testadas)){
                errors.reject("Cadastro sem Testada Principal", "É necessário informar a testada principal do imóvel");
            }
            // Passes when at least one testada's quadra matches; the others may differ.
            if (!this.existsTestadaQuadrasIguais(cadastroImobiliario, testadas)) {
                errors.reject("Testada com Quadra Inválida", "A Quadra tem que ser igual a cadastrada na testada do imóvel");
            }
            if (!this.existsTestadaSetoresIguais(cadastroImobiliario, testadas)) {
                errors.reject("Testada com Setor Inválida", "O Setor tem que ser igual a cadastrada na testada do imóvel");
            }
        }
    }

    private void validaCondominioCadastro(final Errors errors, final CadastroImobiliario cadastroImobiliario,
                                                final List<CadastroImobiliarioTestada> testadas) {
        // With VALIDA_CONDOMINIO_CADASTRO on, at least one testada must be used for calculation. A
        // testada not used for calculation is allowed only when a condominio with a positive code
        // is present. Each principal testada must also be used for calculation.
        if (this.parametroValidaCondominioCadastro()) {
            if (!CadastroImobiliarioTestadaValidatorUtils.existsTestadaUtilizaParaCalculoTrue(testadas)) {
                errors.reject("Usado para cálculo está incorreto para Logradouro",
                        "É necessário pelo menos um Logradouro com  o campo 'USADO PARA CALCULO' igual a 'Sim'.");
            }
            // Example: two testadas, one with utilizaParaCalculo false, and no condominio. Both
            // conditions are true, so this error is raised.
            if (CadastroImobiliarioTestadaValidatorUtils.existsTestadaUtilizaParaCalculoFalse(testadas)
                    && CadastroImobiliarioTestadaValidatorUtils.notExistsCondominio(cadastroImobiliario)) {
                errors.reject("Usado para cálculo está incorreto para condomínio",
                        "Para cadastro sem condomínio não pode existir 'USADO PARA CALCULO' recebendo a informação 'Não'");
            }

            CadastroImobiliarioTestadaValidatorUtils.validaTestada(testadas, errors);
        }
    }

    /**
     * Each testada costs one repository lookup, and anyMatch stops at the first match. A cadastro
     * without a quadra counts as a mismatch, so the quadra error is raised.
     */
    private boolean existsTestadaQuadrasIguais(final CadastroImobiliario imobiliario,
                                               final List<CadastroImobiliarioTestada> testadas) {
        if (Objects.nonNull(imobiliario.getQuadraLocalizacao())) {
            return testadas.stream().anyMatch(testada -> this.validaQuadraIguais(imobiliario.getQuadraLocalizacao().getQuadra(), testada));
        }

        return false;
    }

    private boolean validaQuadraIguais(final String quadraImobiliario, final CadastroImobiliarioTestada imobiliarioTestada) {
        // quadra may return null, and String.equals(null) is false, so a testada without a
        // SetorQuadra never matches. quadraImobiliario must be non-null.
        final LogradouroTestada logradouroTestada = this.logradouroTestadaRepository.findOne(imobiliarioTestada.getLogradouroTestada().getId());
        return quadraImobiliario.equals(quadra(logradouroTestada));
    }

    private boolean existsTestadaSetoresIguais(CadastroImobiliario imobiliario, List<CadastroImobiliarioTestada> testadas) {
        // Same pattern as the quadra check: any one matching testada is enough, and a missing
        // setorLocalizacao gives false, which raises the setor error.
        if (Objects.nonNull(imobiliario.getSetorLocalizacao())) {
            return testadas.stream().anyMatch(testada -> validaSetoresIguais(imobiliario.getSetorLocalizacao().getSetor(), testada));
        }

        return false;
    }

    private boolean validaSetoresIguais(final String setorImobiliario, final CadastroImobiliarioTestada imobiliarioTestada) {
        final LogradouroTestada logradouroTestada = this.logradouroTestadaRepository.findOne(imobiliarioTestada.getLogradouroTestada().getId());
        // The setor comes from the trecho of the reloaded testada, while the quadra comes from its
        // SetorQuadra.
        return setorImobiliario.equals(logradouroTestada.getLogradouroTrecho().getSetor().getSetor());
    }

    private boolean validaDistritoSetorQuadraIguais(final CadastroImobiliario cadastroImobiliario,
                                                    final CadastroImobiliarioTestada imobiliarioTestada) {
        // The lookup runs before the localização checks, so it costs a query even when the method
        // returns false.
        final LogradouroTestada logradouroTestada = this.logradouroTestadaRepository.findOne(imobiliarioTestada.getLogradouroTestada().getId());

        // If the cadastro lacks a distrito, setor or quadra, every testada counts as different and
        // gets its own error.
        if (Objects.nonNull(cadastroImobiliario.getDistritoLocalizacao()) && Objects.nonNull(cadastroImobiliario.getSetorLocalizacao())
                && Objects.nonNull(cadastroImobiliario.getQuadraLocalizacao())) {
            // All three must match. Distrito and setor come from the trecho's setor, and quadra
            // comes from the SetorQuadra.
            return cadastroImobiliario.getDistritoLocalizacao().getDistrito().equals(logradouroTestada.getLogradouroTrecho().getSetor().getDistrito().getDistrito())
                    && cadastroImobiliario.getSetorLocalizacao().getSetor().equals( logradouroTestada.getLogradouroTrecho().getSetor().getSetor())
                    && cadastroImobiliario.getQuadraLocalizacao().getQuadra().equals(quadra(logradouroTestada));
        }

        return false;
    }

    private void validaTestadaDistritoSetorQuadra(final CadastroImobiliario cadastroImobiliario,
                                                  final List<CadastroImobiliarioTestada> testadas,
                                                  final Errors errors) {
        // Unlike the quadra and setor checks, this reports each mismatching testada separately,
        // naming it by its LogradouroTestada id. Two mismatches give two errors.
        testadas.stream()
                .filter(testada -> !this.validaDistritoSetorQuadraIguais(cadastroImobiliario, testada))
                .forEach(testada -> CadastroImobiliarioTestadaValidatorUtils.errorValidaTestadaDistritoSetorQuadra(errors, testada.getLogradouroTestada().getId()));
    }

    /**
     * Each of these getters re-reads its parameter from the service on every call; nothing is kept
     * in this class.
     */
    private Boolean parametroValidaCondominioCadastro() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_CONDOMINIO_CADASTRO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private Boolean parametroValidaTestadaCadastro() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_TESTADA_CADASTRO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private Boolean parametroValidaBoletimLogradouro() {
        return this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_BOLETIM_LOGRADOURO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * The quadra code of a testada, held by its SetorQuadra; null when the testada has none.
     */
    private static String quadra(final LogradouroTestada logradouroTestada) {
        return Objects.isNull(logradouroTestada.getSetorQuadra()) ? null : logradouroTestada.getSetorQuadra().getQuadra();
    }
}
