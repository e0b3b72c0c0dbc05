/*
 * Carries a calculation's helper lists (functions, value tables, dynamic and fixed fields), each
 * starting empty rather than null.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.calculo.CalculoScriptBase;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AuxiliaresCalculoDTO {

    private List<FuncaoDetalheDTO> funcoes = new ArrayList<>();

    private List<FuncaoDetalheDTO> tabelasValor = new ArrayList<>();

    private List<CampoDetalheDTO> camposDinamicos = new ArrayList<>();

    private List<CampoDetalheDTO> camposFixos = new ArrayList<>();

    /**
     * The wildcard type blocks adding items through the getter, so set a whole list instead.
     */
    private List<? extends CalculoScriptBase> camposDinamicosOutrosTributos = new ArrayList<>();

}
