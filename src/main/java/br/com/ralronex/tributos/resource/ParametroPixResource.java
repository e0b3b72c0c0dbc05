/*
 * Reads and saves an entity's payment settings, including uploaded certificate files, under
 * /api/parametros-pix. The save handler loads the entity's existing record or starts an empty one.
 * It then copies the password, file bytes and file name from the form into each of seven flat
 * certificate slots. Next it handles the nested certificate object separately, and finally passes
 * the record to ParametroPixService.save. The flat slots are overwritten by what the request
 * sends, whereas the nested certificate keeps its stored file when no new one arrives.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.CertificadoSantander;
import br.com.ralronex.tributos.domain.ParametroPix;
import br.com.ralronex.tributos.dto.ParametroPixDTO;
import br.com.ralronex.tributos.service.ParametroPixService;

import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/parametros-pix")
@RequiredArgsConstructor
public class ParametroPixResource {

	/**
	 * Used both to load the existing record before the changes and to persist it afterwards.
	 */
	private final ParametroPixService parametroPixService;

	/**
	 * The path variable is named entidade but bound to idEntidade, and the service's result is
	 * returned as is.
	 */
	@GetMapping("/{entidade}")
	public ResponseEntity<ParametroPix> findOne(@PathVariable(name = "entidade") Long idEntidade) {
		return ResponseEntity.ok(parametroPixService.findOne(idEntidade));
	}

	/**
	 * There is no RequestBody: the DTO is bound from multipart form fields, and each certificate
	 * arrives as an optional file part. getBytes can throw IOException, which this method passes
	 * on to the caller.
	 */
	@PostMapping
	public ResponseEntity<ParametroPix> save(ParametroPixDTO parametroPixDTO,
											 @RequestParam(required = false) MultipartFile certificadoItau,
											 @RequestParam(required = false) MultipartFile certificadoBradesco,
											 @RequestParam(required = false) MultipartFile certificadoSicoob,
											 @RequestParam(required = false) MultipartFile certificadoSicredi,
											 @RequestParam(required = false) MultipartFile arquivoCertSantander,
											 @RequestParam(required = false) MultipartFile certificadoBancoBrasil,
											 @RequestParam(required = false) MultipartFile certificadoDelBank,
											 @RequestParam(required = false) MultipartFile certificadoBradescoPix) throws IOException {
		// The lookup uses the entity id from the form as its key; when nothing is found, a new
		// empty record is used instead.
		ParametroPix parametro = parametroPixService.findById(parametroPixDTO.getEntidade()).orElse(new ParametroPix());

		// Set on loaded records as well, so that a new record also carries the entity id.
		parametro.setEntidade(parametroPixDTO.getEntidade());

		// Each flat slot follows the same three steps. The password is copied from the form as
		// sent, and the file bytes are replaced by the upload or set to null when the part is
		// absent. The file name is kept only if bytes were just set. So a request without
		// certificadoItau clears this slot's stored file and name, even when the form carries a
		// name.
		parametro.setSenhaCertificadoItau(parametroPixDTO.getSenhaCertificadoItau());
		parametro.setCertificadoItau(Objects.nonNull(certificadoItau) ? certificadoItau.getBytes() : null);
		// Reads back the bytes just set, so the two lines must stay in this order; swapped, the
		// check would test the previously stored bytes.
		parametro.setNomeArquivoCertificadoItau(Objects.nonNull(parametro.getCertificadoItau()) ? parametroPixDTO.getNomeArquivoCertificadoItau() : null);

		parametro.setSenhaCertificadoBradesco(parametroPixDTO.getSenhaCertificadoBradesco());
		parametro.setCertificadoBradesco(Objects.nonNull(certificadoBradesco) ? certificadoBradesco.getBytes() : null);
		parametro.setNomeArquivoCertificadoBradesco(Objects.nonNull(parametro.getCertificadoBradesco()) ? parametroPixDTO.getNomeArquivoCertificadoBradesco() : null);

		parametro.setSenhaCertificadoSicoob(parametroPixDTO.getSenhaCertificadoSicoob());
		parametro.setCertificadoSicoob(Objects.nonNull(certificadoSicoob) ? certificadoSicoob.getBytes() : null);
		parametro.setNomeArquivoCertificadoSicoob(Objects.nonNull(parametro.getCertificadoSicoob()) ? parametroPixDTO.getNomeArquivoCertificadoSicoob() : null);

		parametro.setSenhaCertificadoSicredi(parametroPixDTO.getSenhaCertificadoSicredi());
		parametro.setCertificadoSicredi(Objects.nonNull(certificadoSicredi) ? certificadoSicredi.getBytes() : null);
		parametro.setNomeArquivoCertificadoSicredi(Objects.nonNull(parametro.getCertificadoSicredi()) ? parametroPixDTO.getNomeArquivoCertificadoSicredi() : null);

		parametro.setSenhaCertificadoBancoBrasil(parametroPixDTO.getSenhaCertificadoBancoBrasil());
		parametro.setCertificadoBancoBrasil(Objects.nonNull(certificadoBancoBrasil) ? certificadoBancoBrasil.getBytes() : null);
		parametro.setNomeArquivoCertificadoBancoBrasil(Objects.nonNull(parametro.getCertificadoBancoBrasil()) ? parametroPixDTO.getNomeArquivoCertificadoBancoBrasil() : null);

		parametro.setSenhaCertificadoDelBank(parametroPixDTO.getSenhaCertificadoDelBank());
		parametro.setCertificadoDelBank(Objects.nonNull(certificadoDelBank) ? certificadoDelBank.getBytes() : null);
		parametro.setNomeArquivoCertificadoDelBank(Objects.nonNull(parametro.getCertificadoDelBank()) ? parametroPixDTO.getNomeArquivoCertificadoDelBank() : null);

		// The same three steps apply to the last flat slot; a new slot would also need its own
		// optional file part in the method signature.
		parametro.setSenhaCertificadoBradescoPix(parametroPixDTO.getSenhaCertificadoBradescoPix());
		parametro.setCertificadoBradescoPix(Objects.nonNull(certificadoBradescoPix) ? certificadoBradescoPix.getBytes() : null);
		parametro.setNomeArquivoCertificadoBradescoPix(Objects.nonNull(parametro.getCertificadoBradescoPix()) ? parametroPixDTO.getNomeArquivoCertificadoBradescoPix() : null);

		// The nested certificate is touched only when the form carries its object; otherwise the
		// loaded record's value stays unchanged.
		if (Objects.nonNull(parametroPixDTO.getCertificadoSantander())) {
			CertificadoSantander santander = new CertificadoSantander();
			// Without a new upload, the already saved Santander certificate is kept
			santander.setCertificado(Objects.nonNull(arquivoCertSantander) ? arquivoCertSantander.getBytes() : parametroPixService.getSavedSantanderCertificado(parametro));
			// The password and file name pass through the service's sanitizeString, whereas the
			// flat slots copy their values unchanged.
			santander.setSenhaCertificadoSantander(parametroPixService.sanitizeString(parametroPixDTO.getCertificadoSantander().getSenhaCertificadoSantander()));
			santander.setNomeArquivoCertificadoSantander(parametroPixService.sanitizeString(parametroPixDTO.getCertificadoSantander().getNomeArquivoCertificadoSantander()));
			// Attached only when bytes exist, either from the upload or from the saved record. If
			// there are none, the new object is dropped and the record's current value is left in
			// place.
			if (Objects.nonNull(santander.getCertificado())) {
				parametro.setCertificadoSantander(santander);
			}
		}

		// Responds with the record as returned by the service's save.
		return ResponseEntity.ok(parametroPixService.save(parametro));
	}
}
