/*
 * Runs a paged SIMAM balance query over either debts or credits, chosen by the filter's query
 * type. The tax module's implantation-year general parameter is read first. The filter then checks
 * its own dates, and the filter, the parameter and the page request all go to the matching
 * repository query.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.simam.ConsultaSaldoSimAmDTO;
import br.com.ralronex.tributos.dto.simam.FiltroConsultaSaldoDTO;
import br.com.ralronex.tributos.repository.simam.ConsultaSaldoSimAmRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConsultaSaldoSimAmService {

    private final ConsultaSaldoSimAmRepository consultaSaldoSimAmRepository;
    private final ParametroGeralService parametroGeralService;

    public Page<? extends ConsultaSaldoSimAmDTO> consultaSaldoSimAm(FiltroConsultaSaldoDTO dto, Pageable pageable) {
        // The implantation year is read on every call, before the filter is checked, and is passed
        // unchanged to whichever query runs.
        Integer parametro = parametroGeralService.getParamValueAsInteger(
                ParametroGeralEnum.SIMAM_EXERCICIO_IMPLANTACAO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        // Date validation belongs to the DTO and runs before dispatch, so a filter that fails it
        // never reaches the repository.
        dto.validaDatas();
        // A null tipoConsultaSaldo makes this enum switch throw NullPointerException; any value
        // other than DIVIDA or CREDITO falls to the default branch and is rejected.
        switch (dto.getTipoConsultaSaldo()) {
            case DIVIDA:
                return consultaSaldoSimAmRepository.consultaDivida(dto, parametro, pageable);
            case CREDITO:
                return consultaSaldoSimAmRepository.consultaCredito(dto, parametro, pageable);
            default:
                throw new EloValidationException("Tipo de consulta informado inválido");
        }
    }
}
