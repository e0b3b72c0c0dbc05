/*
 * Maps a ServicoTaxaMaterial entity onto a TaxaDTO, copying description, value and quantity, and
 * flattening the nested tributo and the composite id into single DTO fields.
 */
package br.com.ralronex.tributos.function;

import br.com.ralronex.tributos.domain.ServicoTaxaMaterial;
import br.com.ralronex.tributos.dto.TaxaDTO;

import java.util.function.Function;

public class ServicoTaxaMaterialToTaxaDto implements Function<ServicoTaxaMaterial, TaxaDTO> {

    @Override
    public TaxaDTO apply(ServicoTaxaMaterial servicoTaxaMaterial) {
        TaxaDTO taxa = new TaxaDTO();
        taxa.setDescricao(servicoTaxaMaterial.getDescricao());
        taxa.setValor(servicoTaxaMaterial.getValor());

        // getTributo() and getId() are dereferenced without checks, so both must be non-null or
        // apply throws NullPointerException.
        taxa.setTributo(servicoTaxaMaterial.getTributo().getTributo());

        // quantidade
        taxa.setQuantidade(servicoTaxaMaterial.getQuantidade());

        taxa.setId(servicoTaxaMaterial.getId().getServicoTaxaMaterial());

        return taxa;
    }

}
