/*
 * CRUD service for correction indices that calls setVinculoValor on the entity before saving. It
 * also computes monthly index figures from a DTO in two directions. Given the previous value and a
 * percent variation, it derives the new value. Given the previous value and a new value, it
 * derives the percent variation. Both return the same DTO after filling in the derived field.
 */
package br.com.ralronex.tributos.service.acrescimo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;
import br.com.ralronex.tributos.dto.acrescimo.CalculaValorIndiceMensalDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.NoArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@NoArgsConstructor
public class IndiceCorrecaoService extends CrudService<IndiceCorrecao, Long> {

    @Override
    protected void beforeSave(IndiceCorrecao entity, Authentication authentication) {
        entity.setVinculoValor();
    }

    public CalculaValorIndiceMensalDTO calcularValorIndiceMensal(CalculaValorIndiceMensalDTO dto) {
        // An enum switch on a null tipoCalculo throws NullPointerException before reaching
        // default.
        switch (dto.getTipoCalculo()) {
            case VALOR:
                return calcularNovoValorIndiceMensal(dto);

            case PERCENTUAL:
                return calcularPercentualVariacaoIndiceMensal(dto);

            default:
                throw new EloValidationException("Tipo de cálculo do índice mensal inválido");
        }
    }

    public CalculaValorIndiceMensalDTO calcularNovoValorIndiceMensal(CalculaValorIndiceMensalDTO dto) {
        // When data or the percentage is missing, the DTO comes back unchanged. Otherwise
        // valorIndiceMesAnterior must be non-null.
        if (dto.getData() != null && dto.getValorPercentualVariacao() != null) {
            final BigDecimal valorMesAnterior = dto.getValorIndiceMesAnterior();

            // Example: previous 150 and variation 2.5 give 150 × 2.5 = 375, and 375 / 100 = 3.7500
            // at scale 4, so the new value is 153.7500.
            final BigDecimal valorVariacao = valorMesAnterior.multiply(dto.getValorPercentualVariacao()).divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
            final BigDecimal novoValorIndice = valorMesAnterior.add(valorVariacao);

            dto.setValor(novoValorIndice);
        }

        return dto;
    }

    public CalculaValorIndiceMensalDTO calcularPercentualVariacaoIndiceMensal(CalculaValorIndiceMensalDTO dto) {
        if (dto.getData() != null && dto.getValor() != null) {
            final BigDecimal valorMesAnterior = dto.getValorIndiceMesAnterior();

            // compareTo ignores scale, so zero with any scale avoids the division
            if (valorMesAnterior != null && valorMesAnterior.compareTo(BigDecimal.ZERO) != 0) {
                final BigDecimal valorDiferenca = dto.getValor().subtract(valorMesAnterior);
                // Example: previous 150 and new value 153.75 give a difference of 3.75, and 375 /
                // 150 = 2.5000 at scale 4 with HALF_UP. A missing or zero previous value leaves
                // the percentage unchanged.
                final BigDecimal novoPercentualVariacao = valorDiferenca.multiply(BigDecimal.valueOf(100)).divide(valorMesAnterior, 4, RoundingMode.HALF_UP);
                dto.setValorPercentualVariacao(novoPercentualVariacao);
            }
        }

        return dto;
    }

}
