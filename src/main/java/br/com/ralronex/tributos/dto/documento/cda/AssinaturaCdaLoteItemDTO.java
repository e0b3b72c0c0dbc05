/*
 * One batch item, pairing an id with the full path of its original file.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssinaturaCdaLoteItemDTO {

	private Long id;
	private String fullPathOriginal;

}
