/*
 * Serializes marked debits into JSON payloads with Jackson's ObjectMapper. Each list overload of
 * toEnvioRest maps every DebitoDTO through DebitoMapper to its Delphi form and wraps the results
 * in a transport object with a nested item list. It then adds the fields specific to that overload
 * (user; user, person and ITBI flag; or reference date) and writes the transport as a string. The
 * carnê overload maps one DTO instead of a list. toEnvio builds a SOAP request from the list-only
 * overload's output.
 */
package br.com.ralronex.tributos.ws.mapper;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.ws.domain.GeraBloquetoEnvio;
import br.com.ralronex.tributos.ws.domain.LoginResposta;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneTransportListDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoMapper;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportItbiBloquetoDTO;
import br.com.ralronex.tributos.ws.rest.dto.DebitoTransportListDTO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AiseWSMapper {

	private final DebitoMapper debitoMapper;
	private final ObjectMapper objectMapper;

	public AiseWSMapper(DebitoMapper debitoMapper, ObjectMapper objectMapper) {
		this.debitoMapper = debitoMapper;
		this.objectMapper = objectMapper;
	}

	public String toEnvioRest(List<DebitoDTO> debitosMarcados) throws JsonProcessingException {
		// Mapping keeps the input order; an empty list gives an empty item list, not an error.
		var debitosDelphiMarcados = debitosMarcados.stream().map(debitoMapper::toDebitoDelphiDTO)
				.collect(Collectors.toList());

		var transport = new DebitoTransportDTO();
		var transportList = new DebitoTransportListDTO();
		transport.setList(transportList);
		transportList.setItems(debitosDelphiMarcados);

		// Serialization failures reach the caller as JsonProcessingException; nothing is caught
		// here.
		return objectMapper.writeValueAsString(transport);
	}

	/**
	 * SOAP GeraBloqueto request: the login's userKey and, as the debt list, the same transport JSON
	 * as the list-only overload.
	 */
	public GeraBloquetoEnvio toEnvio(LoginResposta loginResposta, List<DebitoDTO> debitosMarcados) throws JsonProcessingException {
		return new GeraBloquetoEnvio(loginResposta.getUserKey(), toEnvioRest(debitosMarcados));
	}

	public String toEnvioRest(List<DebitoDTO> debitosMarcados, String usuario) throws JsonProcessingException {
		var debitosDelphiMarcados = debitosMarcados.stream().map(debitoMapper::toDebitoDelphiDTO)
				.collect(Collectors.toList());

		var transport = new DebitoTransportDTO();
		var transportList = new DebitoTransportListDTO();
		transport.setList(transportList);
		transportList.setItems(debitosDelphiMarcados);
		// The only addition over the list-only overload is the user name on the transport.
		transport.setUsuario(usuario);

		return objectMapper.writeValueAsString(transport);
	}

	public String toEnvioRest(List<DebitoDTO> debitosMarcados, String usuario, Long pessoa) throws JsonProcessingException {
		var debitosDelphiMarcados = debitosMarcados.stream().map(debitoMapper::toDebitoDelphiDTO)
				.collect(Collectors.toList());

		// Uses the ITBI transport type, which carries a person id and an emission flag besides the
		// list and user.
		var transport = new DebitoTransportItbiBloquetoDTO();
		var transportList = new DebitoTransportListDTO();
		transport.setList(transportList);
		transportList.setItems(debitosDelphiMarcados);
		transport.setUsuario(usuario);
		transport.setPessoa(pessoa);
		// Always true in this overload, so every payload it builds is flagged as an ITBI emission.
		transport.setEmissaoItbi(Boolean.TRUE);

		return objectMapper.writeValueAsString(transport);
	}

	public String toEnvioRest(List<DebitoDTO> debitosMarcados, LocalDate dataReferencia) throws JsonProcessingException {
		var debitosDelphiMarcados = debitosMarcados.stream().map(debitoMapper::toDebitoDelphiDTO)
				.collect(Collectors.toList());
		var transport = new DebitoTransportDTO();
		var transportList = new DebitoTransportListDTO();
		transport.setList(transportList);
		// How the date appears in the JSON depends on the injected ObjectMapper's date settings.
		transport.setDataReferencia(dataReferencia);
		transportList.setItems(debitosDelphiMarcados);

		return objectMapper.writeValueAsString(transport);
	}

	public String toEnvioRest(DebitoCarneAiseDTO debitoCarneDTO) throws JsonProcessingException {
    DebitoCarneResponseDTO debitoCarneResponseDTO = debitoMapper.toDebitoCarneResponseDTO(debitoCarneDTO);
    var transport = new DebitoCarneTransportDTO();
    var transportList = new DebitoCarneTransportListDTO();
    // Adds to the list that the transport list object supplies itself, so it needs getItems to
    // return a non-null, modifiable list.
    transportList.getItems().add(debitoCarneResponseDTO);
    transport.setList(transportList);
    return objectMapper.writeValueAsString(transport);
  }
}
