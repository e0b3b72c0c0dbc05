/*
 * Holds one payment reversal request: its date, process reference, reasons, and either an explicit
 * list of selected payments or a filter with a select-all flag. Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.pagamento;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
public class EstornoPagamentoDTO {

	private LocalDate data;
	private Long numeroProcesso;
	private Long anoProcesso;
	private String motivoEstorno;
	private MotivoDeducao motivoDeducao;

	private Boolean todosSelecionados;
	private FiltroPagamentoDTO filtro;
	/**
	 * Starts as an empty list, so callers can add items without a null check. A setter can still
	 * replace it with null.
	 */
	private List<EstornoPagamentoItemSelecionadoDTO> selecionados = new ArrayList<>();

	/**
	 * New instances start with these three flags at false, false and true. Setters can overwrite
	 * them, including with null.
	 */
	private Boolean utilizarComoCredito = FALSE;
	private Boolean pagamentoDuplicado = FALSE;
	private Boolean validaAcertoDePagamento = TRUE;
	private Long acertoPagamento;
	private Parametros parametrosFluxo;
	private String processoSei;
	private Boolean reabrirParcelas;
	private String observacaoUsuario;

	/**
	 * The builder sets the public fields directly. Any field the builder leaves unset keeps its
	 * Java default: zero, false or a null list.
	 */
	@Builder
	public static class Parametros {
		public long idEntidade;
		public long exercicioAtual;
		public boolean isEntidadeParana;
		public boolean podeEstornarPagamentoExercicioAnterior;
		public boolean existePagamentoExercicioAnterior;
		public boolean deveConverterParaCredito;
		public List<Pagamento> pagamentos;
	}
}
