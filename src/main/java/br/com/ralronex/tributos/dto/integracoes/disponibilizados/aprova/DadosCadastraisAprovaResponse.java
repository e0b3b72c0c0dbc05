package br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Builder leaves unset fields at Java defaults, 0 for the long and float fields and null for
 * strings; there is no public no-argument constructor.
 */
@Builder
@Getter @Setter
@EqualsAndHashCode @ToString
public class DadosCadastraisAprovaResponse {
	
	// cadastro geral
	private long cadastroGeral;
	
	// tipo de cadastro
	private long tipoCadastro;

	// logradouro, numero e complemento
	private String logradouro;
	private String tipoLogradouro;
	private String numero;
	private String complemento;
	
	// bairro e cep
	private String bairro;
	/**
	 * Kept as text so leading zeros survive.
	 */
	private String cep;
	// condominio
	private String condominio;
	
	// inscricao cadastral
	private String inscricaoCadastral;

	// area util
	private float areaUtil;
	
	// area lote
	private float areaLote;
	
	// area comum
	private float areaComum;
	
	// area privativa
	private float areaPrivativa;
	
	// area total construida
	private float areaTotalConstruida;

}
