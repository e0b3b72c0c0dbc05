/*
 * Picks which RastreamentoServiceInterface implementation callers get, driven by the general
 * parameter UTILIZA_RASTREAMENTO_ESPECIFICO. getService reads the parameter on every call. It
 * returns RastreamentoMaringaService when the parameter is true and RastreamentoService otherwise.
 */
package br.com.ralronex.tributos.service.rastreamento;

import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.service.ParametroGeralService;

import org.springframework.stereotype.Component;

@Component
public class RastreamentoServiceFactory {
    private final RastreamentoService rastreamentoService;
    private final RastreamentoMaringaService rastreamentoMaringaService;
    private final ParametroGeralService parametroGeralService;

    public RastreamentoServiceFactory(
            RastreamentoService rastreamentoService,
            RastreamentoMaringaService rastreamentoMaringaService,
            ParametroGeralService parametroGeralService
    ) {
        this.rastreamentoService = rastreamentoService;
        this.rastreamentoMaringaService = rastreamentoMaringaService;
        this.parametroGeralService = parametroGeralService;
    }

    public RastreamentoServiceInterface getService() {
        if (findParamValueAsBooleanOrFalse(ParametroGeralEnum.UTILIZA_RASTREAMENTO_ESPECIFICO)) {
            return rastreamentoMaringaService;
        }

        return rastreamentoService;
    }

    private boolean findParamValueAsBooleanOrFalse(ParametroGeralEnum param) {
        // Any exception from the parameter lookup is treated as false, so a failed read falls back
        // to RastreamentoService instead of propagating.
        try {
            return parametroGeralService.getParamValueAsBoolean(param);
        } catch (Exception e) {
            return false;
        }
    }
}
