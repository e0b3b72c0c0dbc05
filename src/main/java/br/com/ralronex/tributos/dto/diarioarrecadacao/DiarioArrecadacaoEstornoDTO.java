package br.com.ralronex.tributos.dto.diarioarrecadacao;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * One reversal entry (ESTORNO_PAGAMENTO, ESTORNO_CREDITO) of the collection journal sent to the
 * accounting system: the same data as a collection entry, read from the same journal rows.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DiarioArrecadacaoEstornoDTO extends DiarioArrecadacaoDTO {
}
