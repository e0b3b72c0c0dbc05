package br.com.ralronex.tributos.domain.inscricaocadastral;

import javax.persistence.Embeddable;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@Data
@Embeddable
public class ConfiguracaoInscricaoCadastralItem {
	
	@Length(max = 30)
	private String descricao;
	
	@Min(0)
	@Max(20)
	private Long tamanho;
	
	private Boolean ativo;
	
	public ConfiguracaoInscricaoCadastralItem() {

	}
	
	/**
	 * Formata o valor de acordo com as regras de configuração.
	 * 
	 * @param valor Valor a ser formatado
	 * @return Valor formatado
	 */
	public String formatarValor(String valor) {
		// Zero-pads, then keeps the leftmost tamanho characters: with 3, "7" gives "007" and
		// "12345" gives "123". A null value stays null.
		if (this.ativo) {
			return StringUtils.truncate(
					StringUtils.leftPad(valor, this.tamanho.intValue(), '0'),
					this.tamanho.intValue());
		}

		return "";
	}
	
}
