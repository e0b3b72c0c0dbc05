package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * Starting point of a special boleto: the selected open debts with their current values, due
 * today, ready for discounts and surcharges to be recalculated.
 */
@Service
public class BoletoEspecialService {

    /**
     * The special boleto for the debts, in the order given, with today as due date. At least one
     * debt is required.
     */
    public BoletoEspecialDTO getInitialValues(List<DebitoEmAbertoDTO> debitos) {
        if (Objects.isNull(debitos) || debitos.isEmpty()) {
            throw new EloValidationException("Não foi selecionado nenhum débito para a emissão de boleto especial.");
        }
        BoletoEspecialDTO boletoEspecialDTO = BoletoEspecialDTO.from(debitos);
        boletoEspecialDTO.setDataVencimento(LocalDate.now());
        return boletoEspecialDTO;
    }
}
