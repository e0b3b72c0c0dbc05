package br.com.ralronex.tributos.dto.pagamento;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The movement and credit dates of a payment batch.
 */
@Data
@NoArgsConstructor
public class PagamentoLoteDatasContabeisDTO {

    private LocalDate dataCredito;

    private LocalDate dataMovimento;

}
