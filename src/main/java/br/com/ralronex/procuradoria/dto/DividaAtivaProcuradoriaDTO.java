/*
 * Lombok data holder for one debt item; its package-private fields still get public generated
 * accessors.
 */
package br.com.ralronex.procuradoria.dto;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class DividaAtivaProcuradoriaDTO {
	
	Long idTributosDivida;
	String descricaoDivida;
	String apelidoDivida;
	Long codFiscalEproc;
	BigDecimal valorTotalDocumentoItemDividaAtiva;

}
