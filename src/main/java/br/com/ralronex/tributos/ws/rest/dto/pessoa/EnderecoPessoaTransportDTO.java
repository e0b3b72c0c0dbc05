package br.com.ralronex.tributos.ws.rest.dto.pessoa;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The addresses of a person (an items list) as the AISE web service carries them.
 */
@Data
@NoArgsConstructor
public class EnderecoPessoaTransportDTO {

    private List<EnderecoPessoaRequestDTO> items = new ArrayList<>();

}
