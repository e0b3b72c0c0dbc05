/*
 * CRUD service for negativação agreements that also lists the selectable companies from the
 * EmpresaNegativacao enum. The homologation entry is hidden when AmbienteUtils reports the
 * environment as "oxy".
 */
package br.com.ralronex.tributos.service.negativacao;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConvenioNegativacaoService extends CrudService<ConvenioNegativacao, Long> {

    private final ConfigurableEnvironment configurableEnvironment;

    public List<EnumValue<EmpresaNegativacao, String>> findEmpresas() {
        List<EnumValue<EmpresaNegativacao, String>> empresas = EmpresaNegativacao.ENUM_VALUES.getListValues();
        // removeIf changes the list returned by getListValues itself, so that list must be
        // mutable.
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            empresas.removeIf(e -> EmpresaNegativacao.HOMOLOGACAO.equals(e.getValue()));
        }
        return empresas;
    }

}
