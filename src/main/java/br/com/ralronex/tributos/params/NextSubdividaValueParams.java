/*
 * Bundles tipoCadastro, cadastroGeral, exercicio and divida as the key for a next-subdivida
 * lookup, built by one of three factories: from raw values, from a manual-debit DTO or from a
 * Debito entity.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.dto.DebitoManualDTO;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class NextSubdividaValueParams {

	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long exercicio;
	private Long divida;
	
	/**
	 * Assigns the fields directly and accepts nulls without checks.
	 */
	public static NextSubdividaValueParams of(Long tipoCadastro, Long cadastroGeral, Long exercicio, Long divida) {
		NextSubdividaValueParams params = new NextSubdividaValueParams();
		params.tipoCadastro = tipoCadastro;
		params.cadastroGeral = cadastroGeral;
		params.exercicio = exercicio;
		params.divida = divida;
		return params;
	}
	
	/**
	 * The DTO's tipoCadastro is an object whose getValue gives the Long stored here, so both the
	 * DTO and its tipoCadastro must be non-null.
	 */
	public static NextSubdividaValueParams of(DebitoManualDTO debitoManualDTO) {
		NextSubdividaValueParams params = new NextSubdividaValueParams();
		params.tipoCadastro = debitoManualDTO.getTipoCadastro().getValue();
		params.cadastroGeral = debitoManualDTO.getCadastroGeral();
		params.exercicio = debitoManualDTO.getExercicio();
		params.divida = debitoManualDTO.getDivida();
		return params;
	}
	
	/**
	 * The divida number is read through a nested object, so debito.getDivida() must not be null;
	 * the other three values come straight from the entity.
	 */
	public static NextSubdividaValueParams of(Debito debito) {
		NextSubdividaValueParams params = new NextSubdividaValueParams();
		params.setTipoCadastro(debito.getTipoCadastro());
		params.setCadastroGeral(debito.getCadastroGeralId());
		params.setExercicio(debito.getExercicio());
		params.setDivida(debito.getDivida().getDivida());
		return params;
	}
}
