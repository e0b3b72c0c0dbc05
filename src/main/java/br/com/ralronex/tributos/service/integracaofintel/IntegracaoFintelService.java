/*
 * Entry point to the Fintel integration. It reports whether the integration is switched on and
 * whether a nossoNumero belongs to Fintel, and it hands out the payment-batch and lookup services.
 */
package br.com.ralronex.tributos.service.integracaofintel;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IntegracaoFintelService {

    /**
     * A nossoNumero such as "4444000123" is treated as Fintel's; "5444000123" is not.
     */
    public static final String FINTEL_PREFIX = "4444";

    private final ProcessaPagamentoLoteFintelService processamento;
    private final ConsultaBoletoFintelService consulta;
    private final ParametroGeralService parametroGeralService;

    /**
     * A null nossoNumero throws NullPointerException.
     */
    public boolean isNossoNumeroDeBoletoFintel(String nossoNumero) {
        return nossoNumero.startsWith(FINTEL_PREFIX);
    }

    /**
     * True only when the INTEGRADO_FINTEL parameter equals SimNao.SIM's sigla exactly, including
     * case.
     */
    public boolean isIntegradoFintel() {
        return parametroGeralService.getParamValueAsString(ParametroGeralEnum.INTEGRADO_FINTEL,
            ModuloEnum.MODULO_TRIBUTARIO.getValue())
            .equals(SimNao.SIM.getSigla());
    }

    public ProcessaPagamentoLoteFintelService processar() {
        return processamento;
    }

    public ConsultaBoletoFintelService consultar() {
        return consulta;
    }
}
