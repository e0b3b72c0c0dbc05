package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Representa os dados do contribuinte de um calculo do Imovel Rural
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CadastroRuralCalculoDTO extends CadastroCalculoDTO<Long> {

    /**
     * Objeto Imovel Rural
     */
    private RuralDTO cadastro;

}
