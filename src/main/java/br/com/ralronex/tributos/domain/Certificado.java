package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.web.advice.JsonFilterFields;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

/**
 * O certificado que foi enviado
 */
@Entity
@Table(name = "certificado")
@Getter
@Setter
@EqualsAndHashCode(of = "id", callSuper = false)
@Log4j2
@JsonFilterFields(of = {"id", "cnpj", "certificadoRaw.file", "certificadoRaw.name", "certificadoRaw.fileNameFormated"})
public class Certificado implements EloEntity<Long> {

	// Matches a 14-character CNPJ, whose first 12 may be letters or digits and whose last 2 are
	// digits, or an 11-digit CPF. Dots, slash and hyphen are optional, so "12.345.678/0001-95" and
	// "12345678000195" both match.
	private static final Pattern CNPJ_CPF_PATERN = Pattern.compile("([0-9A-Za-z]{2}[\\.]?[0-9A-Za-z]{3}[\\.]?[0-9A-Za-z]{3}[\\/]?[0-9A-Za-z]{4}[-]?[0-9]{2})|([0-9]{3}[\\.]?[0-9]{3}[\\.]?[0-9]{3}[-]?[0-9]{2})");

	private static final String PKCS12 = "pkcs12";

	private static final String JKS = "JKS";

	/**
	 * O id é a entidade em si
	 */
	@Id
	@Column(name = "entidade", columnDefinition = "long")
	private Long id;

	/**
	 * A senha do certificado de criptografia
	 */
	private String senha;

	/**
	 * O cnpj
	 */
	private String cnpj;

	/**
	 * O certificado original ao banco
	 */
	@Embedded
	@NonNull
	private CertificadoRaw certificadoRaw;

	/**
	 * A store do certificado
	 */
	@Transient
	@JsonIgnore
	private KeyStore keyStore;

	/**
	 * O certificado X.509
	 */
	@Transient
	@JsonIgnore
	private X509Certificate x509Certificate;

	/**
	 * A chave privada
	 */
	@Transient
	@JsonIgnore
	private Key privateKey;

	/**
	 * Os gerenciadores das chaves privadas
	 */
	@Transient
	@JsonIgnore
	private KeyManager[] keyManagers;

	/**
	 * Os gerenciadores de confiança
	 */
	@Transient
	@JsonIgnore
	@Getter(AccessLevel.NONE)
	private TrustManager[] trustManagers;

	/**
	 * O alias do certificado para obtenção das chaves
	 */
	@Transient
	@JsonIgnore
	private String alias;

	/**
	 * Obtém a chave privada do certificado
	 *
	 * @return					Chave privada
	 */
	public Key getPrivateKey() {
		// Filled once from the key store and then cached. A null result, from a missing store or a
		// caught failure, is retried on the next call.
		if (this.privateKey == null) {
			try {
				var ks = getKeyStore();
				if (ks != null) {
					// A null password is passed as an empty char array, the same value used to
					// load the store.
					this.privateKey = ks.getKey(getAlias(), Optional.ofNullable(getSenha()).orElse("").toCharArray());
				}
			} catch (UnrecoverableKeyException | KeyStoreException | NoSuchAlgorithmException e) {
				log.debug(e.getMessage(), e);
			}
		}
		return this.privateKey;
	}

	/**
	 * Obtem o certificado X509
	 *
	 * @return					Certificado
	 */
	public X509Certificate getX509Certificate() {
		if (this.x509Certificate == null) {
			try {
				var ks = getKeyStore();
				if (ks != null) {
					this.x509Certificate = (X509Certificate) ks.getCertificate(getAlias());
				}
			} catch (KeyStoreException e) {
				log.debug(e.getMessage(), e);
			}
		}
		return this.x509Certificate;
	}

	/**
	 * Obtém o primeiro alias do store
	 *
	 * @return				O alias encontrado
	 */
	public String getAlias() {
		if (this.alias == null) {
			try {
				var ks = getKeyStore();
				if (ks == null) {
					return null;
				}
				// Keeps the first alias returned. An empty store leaves the alias null, and so the
				// certificate and key as well.
				while (ks.aliases().hasMoreElements() && this.alias == null) {
					this.alias = ks.aliases().nextElement();
				}
			} catch (KeyStoreException | NoSuchElementException e) {
				log.debug(e.getMessage(), e);
			}
		}
		return this.alias;
	}

	/**
	 * Obtém o CPF/CNPJ do certificado
	 *
	 * @return			CPF/CNPJ
	 * @throws CertificateEncodingException Caso não consiga ler o certificado
	 */
	@JsonIgnore
	public String getCpfCnpj() throws CertificateEncodingException {
		if (Objects.nonNull(getX509Certificate())) {
			// Uses the first CN of the subject. A subject without a CN throws
			// ArrayIndexOutOfBoundsException here.
			var cn = new JcaX509CertificateHolder(getX509Certificate()).getSubject().getRDNs(BCStyle.CN)[0];
			var cnValue = IETFUtils.valueToString(cn.getFirst().getValue());
			var matcher = CNPJ_CPF_PATERN.matcher(cnValue);
			// find() returns the first CNPJ/CPF-shaped run inside the CN, with its punctuation as
			// written.
			if (matcher.find()) {
				return matcher.group();
			}
			// Falls back to the stored cnpj when the CN has no match.
			return this.cnpj;
		}
		return null;
	}

	/**
	 * Obtém o objeto java de KeyStore
	 *
	 * @return      O keyStore que contem o certificado
	 */
	public KeyStore getKeyStore() {
		if (this.keyStore == null) {
			// Without file bytes nothing is cached, so a later call made after the file is set
			// still builds the store.
			byte[] arquivo = getCertificadoRaw() != null ? getCertificadoRaw().getFile() : null;
			if (arquivo == null) {
				return null;
			}
			// Cria o store do certificado
			try (InputStream keyStoreStream = new ByteArrayInputStream(arquivo)) {
				// Always read as PKCS#12, whatever the file name.
				this.keyStore = KeyStore.getInstance(PKCS12);
				this.keyStore.load(keyStoreStream, Optional.ofNullable(getSenha()).orElse("").toCharArray());
			} catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException e) {
				log.error(e.getMessage(), e);
				this.keyStore = null;
				// Only this exact message becomes an IllegalArgumentException. Other load failures
				// are logged and leave no store cached.
				if ("keystore password was incorrect".equals(e.getMessage())) {
					throw new IllegalArgumentException("A senha do certificado está incorreta!", e);
				}
			}
		}
		return this.keyStore;
	}

	/**
	 * Valida o período de vigência do certificado digital.
	 * @throws EloValidationException se o certificado não for encontrado, estiver vencido ou ainda não for válido.
	 */
	public void validarVigencia() {
		X509Certificate cert = getX509Certificate();
		if (cert == null) {
			throw new EloValidationException("Certificado digital não encontrado ou inválido.");
		}

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		try {
			// Checked against the current time. The dates in the messages are shown in the
			// server's default time zone.
			cert.checkValidity();
		} catch (CertificateExpiredException e) {
			var vencimento = cert.getNotAfter().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
			throw new EloValidationException("O certificado digital está vencido. Válido até: " + vencimento.format(formatter) + ".");
		} catch (CertificateNotYetValidException e) {
			var inicio = cert.getNotBefore().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
			throw new EloValidationException("O certificado digital ainda não é válido. Válido a partir de: " + inicio.format(formatter) + ".");
		}
	}
}
