/*
 * Holds bulk-edit identifiers for an entry together with its professionals, built from a query row
 * or through Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroGeralMobiliarioEdicaoEmMassaDTO {

	private Long idCadastro;

	private Long tipoCadastro;
	private Long cadastroGeral;
	private List<ProfissionalEdicaoEmMassaDTO> profissionais;

	/**
	 * Reads only three columns, each of which must be non-null; profissionais stays null until
	 * set.
	 */
	public CadastroGeralMobiliarioEdicaoEmMassaDTO(Object row) {
		Object[] columnsData = (Object[]) row;
		this.tipoCadastro = Long.valueOf(Objects.toString(columnsData[0], ""));
		this.cadastroGeral = Long.valueOf(Objects.toString(columnsData[1], ""));
		this.idCadastro = Long.valueOf(Objects.toString(columnsData[2], ""));
	}
}
