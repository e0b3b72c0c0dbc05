/*
 * Picks the database sequence name used to number a CadastroGeral, based on its tipo de cadastro
 * and tax-module parameters. Imobiliário uses the código sequence when any of three parameters is
 * on, provided código sequencial is one of them, and otherwise the cadastro sequence. Mobiliário
 * and avulso have fixed sequences, and rural uses its sequence unless rural numbers are entered
 * manually. Each parameter is read from ParametroEntidadeService or ParametroGeralService on every
 * call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroEntidadeEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service("sequenceCadastroGeralService")
public class SequenceCadastroGeralService {

    /**
     * These sequence names are returned as text; getExpression appends at most one of them.
     */
    private static final String SEQUENCE_IMOBILIARIO_CODIGO = "S05CODIGOIMOBILIARIO";
    private static final String SEQUENCE_IMOBILIARIO_CADASTRO = "S05CDSCADASTROIMOBILIARIO";
    private static final String SEQUENCE_AVULSO = "S05CDSCADASTROAVULSO";
    private static final String SEQUENCE_MOBILIARIO = "S05CDSCADASTROMOBILIARIO";
    private static final String SEQUENCE_RURAL = "S05CDSCADASTRORURAL";

    private final ParametroGeralService parametroGeralService;
    private final ParametroEntidadeService parametroEntidadeService;

    public SequenceCadastroGeralService(ParametroGeralService parametroGeralService,
                                        ParametroEntidadeService parametroEntidadeService) {
        this.parametroGeralService = parametroGeralService;
        this.parametroEntidadeService = parametroEntidadeService;
    }

    /**
     * Type checks run in the order imobiliário, mobiliário, rural, avulso; a type matching none
     * raises NotImplementedException.
     */
    public String getExpression(CadastroGeral cadastroGeral) {
        StringBuilder sequenceName = new StringBuilder();
        if (cadastroGeral.getTipoCadastro().isImobiliario()) {
            // All three parameters are read before any decision, even when one of them alone would
            // settle the case.
            boolean utilizaSetorImobiliario = utilizaSetorImobiliario();
            boolean informaCadastroImobiliarioManual = informaCadastroImobiliarioManual();
            boolean codigoImobiliarioSequencial = codigoImobiliarioSequencial();

            // For example, setor on, manual off and sequencial off: one flag is on but sequencial
            // is off, so the error below lists all three values. Setor off, manual off and
            // sequencial on uses the código sequence, and all off uses the cadastro sequence.
            if (utilizaSetorImobiliario || informaCadastroImobiliarioManual || codigoImobiliarioSequencial) {
                if (!codigoImobiliarioSequencial) {
                    throw new EloValidationException(String.format(
                            "Não é possível buscar a sequência do cadastro com a seguinte configuração de parâmetros: %s = %s, %s = %s, %s = %s.",
                            ParametroEntidadeEnum.UTILIZA_SETOR_IMOBILIARIO.getValue(),
                            SimNao.fromBoolean(utilizaSetorImobiliario),
                            ParametroEntidadeEnum.INFORMA_CADASTRO_MANUAL.getValue(),
                            SimNao.fromBoolean(informaCadastroImobiliarioManual),
                            ParametroGeralEnum.CODIGO_IMOBILIARIO_SEQUENCIAL.getValue(),
                            SimNao.fromBoolean(codigoImobiliarioSequencial)
                    ));
                }
                sequenceName.append(SEQUENCE_IMOBILIARIO_CODIGO);
            } else {
                sequenceName.append(SEQUENCE_IMOBILIARIO_CADASTRO);
            }
        } else if (cadastroGeral.getTipoCadastro().isMobiliario()) {
            sequenceName.append(SEQUENCE_MOBILIARIO);
        } else if (cadastroGeral.getTipoCadastro().isRural()) {
            // With manual rural numbering on, nothing is appended and the method returns an empty
            // name.
            if (!informaCadastroRuralManual()) {
                sequenceName.append(SEQUENCE_RURAL);
            }
        } else if (cadastroGeral.getTipoCadastro().isAvulso()) {
            sequenceName.append(SEQUENCE_AVULSO);
        } else {
            throw new NotImplementedException("Não foi implementado o gerenciamento da sequência para este Tipo de Cadastro");
        }
        return sequenceName.toString();
    }

    /**
     * Returns the rural name without consulting the manual-numbering parameter.
     */
    public String getSequenceRural(){
        return SEQUENCE_RURAL;
    }

    private boolean utilizaSetorImobiliario() {
        return parametroEntidadeService.getParamValueAsBoolean(ParametroEntidadeEnum.UTILIZA_SETOR_IMOBILIARIO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private boolean informaCadastroImobiliarioManual() {
        return parametroEntidadeService.getParamValueAsBoolean(ParametroEntidadeEnum.INFORMA_CADASTRO_MANUAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private boolean informaCadastroRuralManual() {
        return parametroEntidadeService.getParamValueAsBoolean(ParametroEntidadeEnum.INFORMA_CADASTRO_RURAL_MANUAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * This is the only flag read from the general parameters; the other flags come from entity
     * parameters.
     */
    private boolean codigoImobiliarioSequencial() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CODIGO_IMOBILIARIO_SEQUENCIAL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
