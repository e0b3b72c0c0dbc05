/*
 * Picks, on each call, which implementation renders a report. Under the onpremise profile it
 * always uses the REST client. Otherwise it uses OxyRelatorioService when the tenant's
 * USE_REPORT_SERVER toggle is on, and the REST client when it is off.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.ws.rest.AiseRelatorioServiceRest;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Primary;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Service;

/**
 * Marked primary so that injecting AiseRelatorioService resolves to this delegate rather than to
 * OxyRelatorioService, which implements the same interface.
 */
@Primary
@RequiredArgsConstructor
@Service
public class AiseRelatorioServiceDelegate implements AiseRelatorioService {

    private final AiseRelatorioServiceRest aiseRelatorioServiceRest;
    private final OxyRelatorioService oxyRelatorioService;
    private final FeatureToggleClient featureToggleClient;
    private final ConfigurableEnvironment environment;

    @Override
    public byte[] imprimirRelatorioGenerico(ImprimirRelatorioDTO relatorioDTO) {
        // The profile check comes first, so on-premise deployments never query the feature toggle
        // client.
        if (environment.matchesProfiles("onpremise")) {
            return aiseRelatorioServiceRest.imprimirRelatorioGenerico(relatorioDTO);
        }
        return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.USE_REPORT_SERVER.name())
                ? oxyRelatorioService.imprimirRelatorioGenerico(relatorioDTO)
                : aiseRelatorioServiceRest.imprimirRelatorioGenerico(relatorioDTO);
    }
}
