/*
 * Groups the parameters of one calculation: the tax, correction form, payment form, monetary
 * changes, correction entities, four flags and a CustomCorrecao hook. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.service.acrescimo.calculo.custom.CustomCorrecao;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ParametroCalculoAcrescimoDTO {

	private EntidadeCorrecaoDTO entidadeCorrecao;
	private Tributo tributo;
	private FormaCorrecao formaCorrecao;
	private FormaPagamento formaPagamento;
	private DividaFormaPagamentoDTO dividaFormaPagamento;
	/**
	 * Both lists start empty rather than null, so callers can add to them without a null check
	 * unless a setter replaces them with null.
	 */
	private List<MudancaMonetaria> correcoesMonetarias = new ArrayList<>();
	private List<EntidadeCorrecaoDTO> allEntidadeCorrecao = new ArrayList<>();

	/**
	 * Of the four flags, only jurosFixoSelicMesmoMes starts true; the other three start false
	 * until set.
	 */
	private boolean usaCalculoJurosPorExercicio = false;
	private boolean jurosFixoSelicMesmoMes = true;
	private boolean calculaAcrescimoIndiceCorrecaoValorAtual = false;
	private boolean naoUtilizaJurosParcelaUm = false;

	private CustomCorrecao customCorrecao;
}
