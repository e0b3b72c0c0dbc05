/*
 * Filter for installment agreements that hands the base filter a map from request field names to
 * qualified database columns.
 */
package br.com.ralronex.tributos.dto.filtros;

import br.com.ralronex.tributos.dto.FiltroMultiValueBase;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper set, equality and hash code include the fields inherited from the base filter.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FiltroMultiValueParcelamento extends FiltroMultiValueBase {

    /**
     * Map.of builds an immutable map and rejects duplicate keys; requerente resolves to a column
     * on pessoa rather than tribparcelamento.
     */
    @Override
    protected Map<String, String> getMappedFields() {
        return Map.of(
                "idparcelamento", "tribparcelamento.idparcelamento",
                "numeroContrato", "tribparcelamento.numerocontrato",
                "anoContrato", "tribparcelamento.anocontrato",
                "tipoCadastro", "tribparcelamento.tipocadastro",
                "cadastroGeral", "tribparcelamento.cadastrogeral",
                "requerente", "pessoa.pessoa"
        );
    }
}
