/*
 * Extends CadastroDTO with the columns of a rural cadastro as public fields, readable directly,
 * while @Data also adds getters and setters. Equality and hash code come only from id, replacing
 * the all-field equals that @Data would generate. Two instances with the same id therefore match
 * even if every other field differs, and the inherited fields are not compared.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A rural cadastro as the calculation scripts see it: the columns read by CadastroRuralCalculoDTORowMapper,
 * under the lower-case names the scripts use. Dates are kept as text.
 */
@Data
@EqualsAndHashCode(of = "id")
public class RuralDTO extends CadastroDTO {

	/**
	 * The only field without a label annotation, and the only one that decides equals and
	 * hashCode; two instances whose id is null are equal to each other.
	 */
	public Long id;
	@AutoCompleteDetail(label = "Tipo de cadastro")
	public Long tipocadastro;
	@AutoCompleteDetail(label = "Código do cadastro")
	public Long cadastrogeral;
	@AutoCompleteDetail(label = "Código do contribuinte")
	public Long pessoa;
	@AutoCompleteDetail(label = "Código do logradouro")
	public Long logradouro;
	@AutoCompleteDetail(label = "Número")
	public String numero;
	@AutoCompleteDetail(label = "Englobado")
	public String englobado;
	@AutoCompleteDetail(label = "Complemento")
	public String complemento;
	@AutoCompleteDetail(label = "Código da cidade")
	public Long cidade;
	@AutoCompleteDetail(label = "Código do bairro")
	public Long bairro;
	@AutoCompleteDetail(label = "Lote")
	public String lote;
	@AutoCompleteDetail(label = "Matrícula")
	public String matricula;
	@AutoCompleteDetail(label = "Ofício")
	public Long oficio;
	/**
	 * Held as a Long, so a leading zero is dropped (01310100 becomes 1310100), while
	 * cepcorrespondencia below is text and keeps it.
	 */
	@AutoCompleteDetail(label = "CEP")
	public Long cep;
	@AutoCompleteDetail(label = "Correspondência no local (S/N)")
	public String correspondencialocal;
	@AutoCompleteDetail(label = "Data de inclusão do cadastro")
	public String datainclusao;
	@AutoCompleteDetail(label = "Data de alteração do cadastro")
	public String dataalteracao;
	/**
	 * Together with cadastrogeralanterior, names a previous cadastro by type and code, the same
	 * pair shape as tipocadastro and cadastrogeral.
	 */
	@AutoCompleteDetail(label = "Tipo de cadastro anterior")
	public Long tipocadastroanterior;
	@AutoCompleteDetail(label = "Código do cadastro anterior")
	public Long cadastrogeralanterior;
	@AutoCompleteDetail(label = "Endereço de correspondência")
	public String enderecocorrespondencia;
	@AutoCompleteDetail(label = "Número de correspondência")
	public String numerocorrespondencia;
	@AutoCompleteDetail(label = "Complemento de correspondência")
	public String complementocorrespondencia;
	/**
	 * Cidade and UF share this one text field, while UF also has its own field, ufcorrespondencia.
	 */
	@AutoCompleteDetail(label = "Cidade/UF de correspondência")
	public String cidadeufcorrespondencia;
	@AutoCompleteDetail(label = "CEP de correspondência")
	public String cepcorrespondencia;
	@AutoCompleteDetail(label = "Bairro de correspondência")
	public String bairrocorrespondencia;
	@AutoCompleteDetail(label = "Endereço de entrega do carnê anual")
	public String enderecoentregacarneanual;
	@AutoCompleteDetail(label = "UF de correspondência")
	public String ufcorrespondencia;
	@AutoCompleteDetail(label = "Número do imóvel na Receita Federal")
	public String numeroimovelreceita;
	@AutoCompleteDetail(label = "Número do INCRA")
	public String numeroincra;
	@AutoCompleteDetail(label = "Área total")
	public Double areatotal;
	@AutoCompleteDetail(label = "Área total construída")
	public Double areatotalconstruida;
	@AutoCompleteDetail(label = "Área arrendada")
	public Double areaarrendada;
	@AutoCompleteDetail(label = "Área de cultivo")
	public Double areacultivo;
	@AutoCompleteDetail(label = "Área de pasto")
	public Double areapasto;
	@AutoCompleteDetail(label = "Valor do terreno")
	public Double valorterreno;
	/**
	 * Alqueires and hectares are independent Doubles with no conversion between them in this
	 * class, so either may be null while the other is set.
	 */
	@AutoCompleteDetail(label = "Quantidade de alqueires")
	public Double quantidadealqueires;
	@AutoCompleteDetail(label = "Quantidade de hectares")
	public Double quantidadehectares;
	@AutoCompleteDetail(label = "Reside no imóvel (S/N)")
	public String resideimovel;
	@AutoCompleteDetail(label = "Data de aquisição")
	public String dataaquisicao;

}
