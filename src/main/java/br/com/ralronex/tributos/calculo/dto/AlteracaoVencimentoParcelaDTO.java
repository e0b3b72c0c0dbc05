/*
 * Converts boletos into due-date change entries, one per boleto, taking the installment number
 * from each boleto's first debit and flagging single-quota boletos.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.TipoBloqueto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AlteracaoVencimentoParcelaDTO {

    @NotNull
    private Long parcela;

    @NotNull
    private LocalDate vencimento;

    private Boolean cotaUnica;

    public static List<AlteracaoVencimentoParcelaDTO> of(List<Bloqueto> boletos) {
        // A null list yields null rather than an empty list, while an empty list yields an empty
        // result.
        if (Objects.isNull(boletos)) {
            return null;
        }

        List<AlteracaoVencimentoParcelaDTO> result = new ArrayList<>();

        for (Bloqueto boleto : boletos) {
            // Only the first debit is read; a boleto with no debits aborts the whole conversion
            // with a validation exception naming entity, year and boleto.
            BoletoDebito boletoDebito = boleto.getDebitos()
                    .stream()
                    .findFirst()
                    .orElseThrow(() -> new EloValidationException(String.format("Nenhum débito encontrado para o boleto com entidade %d, exercício %d e bloqueto %s.", boleto.getEntidade(), boleto.getExercicioBloqueto(), boleto.getBloqueto()))); // $NON-NLS-1$

            AlteracaoVencimentoParcelaDTO dto = new AlteracaoVencimentoParcelaDTO();
            dto.setParcela(boletoDebito.getId().getDebitoParcelaTributo().getParcela());
            dto.setVencimento(boleto.getDataVencimento());
            // Comparing from the constant side means a null tipoBloqueto gives false instead of
            // throwing.
            dto.setCotaUnica(TipoBloqueto.COTA_UNICA.equals(boleto.getTipoBloqueto()));
            result.add(dto);
        }

        return result;
    }
}
