/*
 * Submits a DRMAA job by rendering a FreeMarker batch script from a JobTemplate, writing it and a
 * small bash wrapper into the job's working directory, and running the wrapper while two
 * AsyncStreamReader threads drain its stdout and stderr. The configure step in the public
 * constructor must run first, because it loads the cluster key, the submit command, the job-id and
 * status patterns and the template directory that runJob, fillTemplate and parseSubmissionOutput
 * later read. The job id is the third space-separated field of the submit output, narrowed further
 * by the job-id pattern when that pattern matches. Templates from createJobTemplate are tracked
 * until deleteJobTemplate, and exit fails while any remain; control, wait and status calls return
 * fixed values without contacting the cluster.
 */
package com.taldetec.ngs.server.ver;

import com.apldbio.aga.analysis.GlobalConstants;
import com.apldbio.aga.analysis.io.Store;
import com.apldbio.aga.common.model.plugins.FrameworkException;
import com.apldbio.aga.common.model.plugins.ModuleException;
import com.apldbio.aga.common.utils.DaemonThread;
import com.apldbio.aga.common.utils.IOUtil;
import com.apldbio.aga.common.utils.Params;
import com.taldetec.ngs.ver.util.VersionConstant;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ggf.drmaa.DrmaaException;
import org.ggf.drmaa.DrmsExitException;
import org.ggf.drmaa.FileTransferMode;
import org.ggf.drmaa.JobInfo;
import org.ggf.drmaa.JobTemplate;
import org.ggf.drmaa.Session;
import org.ggf.drmaa.Version;

/*
 * {@link org.ggf.drmaa.Session} implementation that allows users to run
 * dynamically generated scripts which are executed as shell commands. The
 * scripts are used as input for the job submission command.
 * 
 * Job Status is not checked. If the submission succeeds the submission output
 * is returned.
 * 
 */

public class CommandLineSession implements Session {

  /**
   * Appended to clusterKey to form property names, e.g. with the default key "SGE" the submit
   * command is read from "SGE.command.jobSubmit".
   */
  static String JOB_SUBMIT_KEY_SUFFIX = ".command.jobSubmit";

  private static String TEMPLATE_NAME_KEY = ".template.name";

  /**
   * Upper bound on attempts, not extra retries: the submit loops stop once retry reaches 2, so a
   * command runs at most twice.
   */
  private static final int MAX_RETRY = 2;

  private static final String JOB_ID_PATTERN_STRING_KEY = ".job.id.pattern";

  private static final String JOB_STATUS_KEY_SUFFIX = ".command.checkJobStatus";

  private static final String JOB_STATUS_PATTERN_KEY = ".job.status.pattern";

  private static Log LOGGER = LogFactory.getLog(CommandLineSession.class);

  /**
   * account, memoryStr, userName and numberOfNodes are never changed in this class and reach every
   * batch script as fixed template variables.
   */
  private String account = "no";

  /**
   * Rewritten by each generateBatchFile call and read by fillTemplate, so it carries per-job state
   * through a session-wide field.
   */
  private String preRunCommand = "";

  private String memoryStr = "2g";

  private String clusterKey;

  private String userName = "iruser";

  private Configuration freemarkerConfiguration;

  private Pattern jobSubmitPattern;

  private Params clusterProps;

  private Pattern jobStatusPattern;

  private int numberOfNodes = 1;

  /**
   * Templates handed out and not yet deleted; exit checks that this is empty.
   */
  private Set<JobTemplate> jobTemplates = new HashSet<JobTemplate>();

  private String systemRoot;

  private String jobSubmitCommand;

  private String queue;

  private DrmaaConfig config;

  /**
   * Skips configure, so only jobSubmitPattern is set; the template, cluster properties and submit
   * command stay null and runJob cannot work on an instance made this way.
   */
  CommandLineSession(Pattern outputPattern) {
    jobSubmitPattern = outputPattern;
  }

  /**
   * configure does not read config, so assigning config afterwards is fine; createJobTemplate is
   * the first user of config.
   */
  public CommandLineSession(DrmaaConfig config) {
    configure();
    this.config = config;
  }

  @Override
  public void control(String jobId, int action) throws DrmaaException {
  }

  @Override
  public JobTemplate createJobTemplate() throws DrmaaException {
    JobTemplate template = new CommandLineJobTemplate(config);
    // In the DRMAA FileTransferMode constructor the flags are input, output and error, so input
    // transfer is off and output and error transfer are on.
    template.setTransferFiles(new FileTransferMode(false, true, true));
    jobTemplates.add(template);
    return template;
  }

  @Override
  public void deleteJobTemplate(JobTemplate jobTemplate) throws DrmaaException {
    jobTemplates.remove(jobTemplate);

  }

  /**
   * Only the bookkeeping of templates is checked; no cluster connection is closed here.
   */
  @Override
  public void exit() throws DrmaaException {
    if (!jobTemplates.isEmpty()) {
      throw new DrmsExitException("All job templates have not been deleted.");
    }
  }

  @Override
  public String getContact() {
    return null;
  }

  @Override
  public String getDrmSystem() {
    return null;
  }

  @Override
  public String getDrmaaImplementation() {
    return null;
  }

  /**
   * Returns 0 for any id without querying the cluster.
   */
  @Override
  public int getJobProgramStatus(String jobId) throws DrmaaException {
    return 0;
  }

  @Override
  public Version getVersion() {
    return null;
  }

  @Override
  public void init(String contactString) throws DrmaaException {
    // no action needed
  }

  @Override
  public List runBulkJobs(JobTemplate jobTemplate, int start, int end, int incr)
      throws DrmaaException {
    return null;
  }

  @Override
  public String runJob(JobTemplate jobTemplate) throws DrmaaException {
    // Dumps every environment variable to the info log before each submission.
    logEnvironment();

    String script = generateBatchFile(jobTemplate);
    LOGGER.info("SUBMIT SCRIPT>>>>" + script);
    // The batch script path is passed to the submit command inside submit.sh, which must be
    // executable because executeSubmitJob runs it directly rather than through a shell.
    File scriptName = new File(jobTemplate.getWorkingDirectory(), "script.sh");
    writeScript(script, scriptName);
    String submitScript = createSubmitScript(jobSubmitCommand,
        scriptName.getPath());
    File submitCommand = new File(jobTemplate.getWorkingDirectory(),
        "submit.sh");
    writeScript(submitScript, submitCommand);
    submitCommand.setExecutable(true);

    String output = executeSubmitJob(submitCommand.getPath());
    return output;
  }

  String createSubmitScript(String command, String scriptName) {
    // The wrapper sources /etc/bash.bashrc, runs "command script", keeps only the third
    // space-separated field of its output in jobid.dat and prints that file; for submit output "a
    // b 42 c" the wrapper prints 42.
    String format = "#!/bin/bash%n. /etc/bash.bashrc%n%s %s|cut -f3 -d' ' > %s%ncat %s";
    String jobidFile = new File(new File(scriptName).getParent(), "jobid.dat")
        .getPath();
    return String.format(format, command, scriptName, jobidFile, jobidFile);
  }

  static void logEnvironment() {
    Map<String, String> env = System.getenv();
    char nl = '\n';
    StringBuilder b = new StringBuilder().append(nl);
    for (Map.Entry<String, String> entry : env.entrySet()) {
      b.append(entry.getKey()).append('=').append(entry.getValue()).append(nl);
    }
    LOGGER.info("Environment: " + b.toString());
  }

  /**
   * Returns the parsed job id or throws ModuleException once all attempts fail; stdout and stderr
   * are read on separate threads so the child cannot stall on a full pipe while waitFor blocks.
   */
  String executeSubmitJob(String command) {
    ProcessBuilder processBuilder = new ProcessBuilder();
    String output = null;

    int exitCode = -1;
    boolean executed = false;
    int retry = 0;
    AsyncStreamReader out;
    AsyncStreamReader err = null;
    Exception exception = null;
    while (!executed && exitCode != 0 && retry < MAX_RETRY) {
      Process process = null;
      try {

        if (retry > 0) {
          // Thread.sleep takes milliseconds, so the second attempt waits 5 ms.
          Thread.sleep(5 * retry);
        }
        processBuilder.command(Arrays.asList(command));
        process = processBuilder.start();
        out = new AsyncStreamReader("stdout", process.getInputStream());
        err = new AsyncStreamReader("stderr", process.getErrorStream());
        out.start();
        err.start();
        exitCode = process.waitFor();
        out.join();
        err.join();
      } catch (IOException ex) {
        retry++;
        exception = ex;
        LOGGER.error("Try " + retry + " failed ", ex);
        continue;
      } catch (InterruptedException e) {
        retry++;
        LOGGER.info("Thread.sleep interrupted");
        if (process != null) {
          process.destroy();
        }
        Thread.currentThread().interrupt();
        exception = e;
        break;
      }
      // err is non-null here because it is assigned before waitFor, which set exitCode.
      if (exitCode > 0) {
        retry++;
        LOGGER.error("Try " + retry + " failed, errorcode = " + exitCode
            + " Error " + err.toString());
        continue;
      }
      output = StringUtils.chomp(out.toString());
      if (!StringUtils.isEmpty(output)) {
        output = parseSubmissionOutput(output);
        executed = true;
      } else {
        retry++;
        // Resetting exitCode keeps the loop condition true; left at 0, a blank but successful run
        // would end the loop and throw on the first empty output.
        exitCode = -1;
        LOGGER.error("Try " + retry
            + " failed - somehow output is blank, execute command again");
      }
    }
    // The message prefers the last exception over stderr; e.g. two runs exiting with code 1 leave
    // exception null, so the stderr text is reported.
    if (!executed) {
      String msg = "";
      if (exception != null) {
        msg = "Error: " + exception.getMessage();
      } else if (err != null) {
        msg = "Error - " + err.toString();
      }
      msg = "Job Submission Failed. " + msg;
      LOGGER.error(msg);
      throw (new ModuleException(msg));
    }
    return output;
  }

  /**
   * Same retry rules as executeSubmitJob, but the script text is fed to the command's standard
   * input instead of being passed as a file path.
   */
  String submitJob(String script, String[] command) {
    ProcessBuilder processBuilder = new ProcessBuilder();
    String output = null;

    int exitCode = -1;
    boolean executed = false;
    int retry = 0;
    AsyncStreamReader out;
    AsyncStreamReader err = null;
    Exception exception = null;
    while (!executed && exitCode != 0 && retry < MAX_RETRY) {
      Process process = null;
      try {

        if (retry > 0) {
          Thread.sleep(5 * retry);
        }
        processBuilder.command(command);
        process = processBuilder.start();
        out = new AsyncStreamReader("stdout", process.getInputStream());
        err = new AsyncStreamReader("stderr", process.getErrorStream());
        out.start();
        err.start();
        PrintStream input = new PrintStream(process.getOutputStream());
        input.printf("%s%n", script);
        // Closing stdin tells the command the script has ended; without it a command reading to
        // end of input would never exit and waitFor would block.
        input.close();
        exitCode = process.waitFor();
        out.join();
        err.join();
      } catch (IOException ex) {
        retry++;
        exception = ex;
        LOGGER.error("Try " + retry + " failed ", ex);
        continue;
      } catch (InterruptedException e) {
        retry++;
        LOGGER.info("Thread.sleep interrupted");
        if (process != null) {
          process.destroy();
        }
        Thread.currentThread().interrupt();
        exception = e;
        break;
      }
      if (exitCode > 0) {
        retry++;
        LOGGER.error("Try " + retry + " failed, errorcode = " + exitCode
            + " Error " + err.toString());
        continue;
      }
      output = StringUtils.chomp(out.toString());
      if (!StringUtils.isEmpty(output)) {
        output = parseSubmissionOutput(output);
        executed = true;
      } else {
        retry++;
        exitCode = -1;
        LOGGER.error("Try " + retry
            + " failed - somehow output is blank, execute command again");
      }
    }
    if (!executed) {
      String msg = "";
      if (exception != null) {
        msg = "Error: " + exception.getMessage();
      } else if (err != null) {
        msg = "Error - " + err.toString();
      }
      msg = "Job Submission Failed. " + msg;
      LOGGER.error(msg);
      throw (new ModuleException(msg));
    }
    return output;
  }

  /**
   * Runs "/usr/bin/which" on the command and returns its stdout when it exits with code 0 or less,
   * the exception message if starting or waiting failed, otherwise its stderr text, so the string
   * alone does not tell success from failure.
   */
  String checkAbilityToSubmitJob(String submitCommand) {
    ProcessBuilder processBuilder = new ProcessBuilder();
    String output = null;
    int exitCode = -1;
    AsyncStreamReader out = null;
    AsyncStreamReader err = null;
    Exception exception = null;
    try {
      String[] commandArray = { "/usr/bin/which", submitCommand };
      processBuilder.command(commandArray);
      Process process = processBuilder.start();
      out = new AsyncStreamReader("stdout", process.getInputStream());
      err = new AsyncStreamReader("stderr", process.getErrorStream());
      out.start();
      err.start();
      exitCode = process.waitFor();
      out.join();
      err.join();
    } catch (IOException ex) {
      exception = ex;
    } catch (InterruptedException e) {
      exception = e;
    }
    if (exitCode <= 0 && exception == null) {
      // out is non-null here because no exception means the try block finished.
      output = StringUtils.chomp(out.toString());
    } else if (exception != null) {
      output = exception.getMessage();
    } else {
      output = err.toString();
    }
    return output;

  }

  void writeScript(String script, File file) {
    // Truncates any existing file; the text is encoded with the platform default charset, and an
    // IOException becomes an unchecked RuntimeException.
    try (FileOutputStream output = new FileOutputStream(file.getCanonicalFile())) {
      output.write(script.getBytes());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns capture group 1 of the first match, so the job-id pattern must contain at least one
   * group or group(1) throws IndexOutOfBoundsException; without a match the output is returned
   * whole.
   */
  String parseSubmissionOutput(String output) {
    Matcher matcher = jobSubmitPattern.matcher(output);
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      return output;
    }
  }

  String generateBatchFile(JobTemplate jobTemplate) {
    try {
      String workingDirectory = jobTemplate.getWorkingDirectory();
      // Must be set before fillTemplate, which reads the field into the "preRunCommand" variable;
      // an empty directory yields no cd line.
      this.preRunCommand = StringUtils.isEmpty(workingDirectory) ? "" : "\n"
          + "cd " + workingDirectory;
      // A missing job name is only logged; the script is still generated.
      if (StringUtils.isEmpty(jobTemplate.getJobName())) {
        LOGGER.error("No job name specified");
      }
      String script = null;
      script = fillTemplate(jobTemplate);
      return script;
    } catch (Exception e) {
      // Template, DRMAA and I/O errors alike are rethrown unchecked as FrameworkException.
      throw new FrameworkException(e);
    }
  }

  protected String fillTemplate(JobTemplate jobTemplate)
      throws TemplateException, DrmaaException, IOException {
    // The template name is looked up again from the same key configure already checked, e.g.
    // "SGE.template.name".
    Template template = freemarkerConfiguration.getTemplate((String) clusterProps
        .get(clusterKey + TEMPLATE_NAME_KEY));

    Map<String, Object> variables = new HashMap<String, Object>();
    String out = null;
    variables.put("jobName", jobTemplate.getJobName());
    variables.put("reRunnable", false);
    variables.put("outputLog", jobTemplate.getOutputPath());
    variables.put("errorLog", jobTemplate.getErrorPath());
    variables.put("queue", this.queue);
    variables.put("account", this.account);
    variables.put("userName", this.userName);
    long wallTime = jobTemplate.getHardRunDurationLimit();
    // When the limit is 0 or less neither wallTime nor wallTimeStr is set, so the template must
    // handle them being absent.
    if (0 < wallTime) {
      variables.put("wallTime", wallTime);
      DecimalFormat minuteSecondFormattter = new DecimalFormat("00");
      // Formats seconds as hours:minutes:seconds with at least two digits each: 3725 gives
      // 3725/3600 = 1, 3725/60 - 1*60 = 2 and 3725 % 60 = 5, so "01:02:05"; hours above 99 simply
      // widen, as in "100:00:00".
      variables.put("wallTimeStr", minuteSecondFormattter.format(wallTime
          / (60 * 60))
          + ":"
          + minuteSecondFormattter.format(wallTime / 60 - (wallTime / (60 * 60))
              * 60)
          + ":" + minuteSecondFormattter.format(wallTime % 60));
    }

    variables.put("numberOfNodes", this.numberOfNodes);
    variables.put("memoryStr", this.memoryStr);
    variables.put("withX", false);
    variables.put("systemRoot", this.systemRoot);
    variables.put("systemRootName", GlobalConstants.SYSTEM_ROOT_NAME);
    variables.put("managerRoot", "/share/apps/IR/ionreportermanager");
    variables.put("managerRootName", "IONREPORTERMANAGERROOT");
    variables.put("userSetupScript", GlobalConstants.USER_SETUP_SCRIPT);
    variables.put("trace", false);
    variables.put("preRunCommand", this.preRunCommand);
    variables.put("command", jobTemplate.getRemoteCommand());
    variables.put("postRunCommand", "");

    StringWriter sw = new StringWriter();
    template.process(variables, sw);
    sw.flush();
    out = sw.toString();
    return out;
  }

  /**
   * Reads the cluster key (default "SGE") and queue from the version properties, then loads
   * systemRoot/etc/template/cluster.properties and reads the keyed entries; FreeMarker templates
   * are loaded from that same directory.
   */
  void configure() {
    this.freemarkerConfiguration = new Configuration();

    systemRoot = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
    String props = VersionConstant.VERSION_PROPERTY_FILE_NAME;
    Properties versionProperties = VersionConstant.fetchConfig(props);
    clusterKey = versionProperties.getProperty("cluster.manager.key", "SGE");
    // Null when the property is absent; fillTemplate passes the value on unchanged.
    this.queue = versionProperties
        .getProperty("ionreporter.queue.name");

    File templateLocation = new File(this.systemRoot, "etc/template");
    Reader reader = null;
    try {
      File clusterPropsFile = new File(templateLocation, "cluster.properties");
      reader = Store.createReader(clusterPropsFile);
      clusterProps = Params.load(reader);

      String templateName = (String) clusterProps.get(clusterKey + TEMPLATE_NAME_KEY);
      // A cluster key with no template entry is rejected here so runJob cannot fail later on an
      // unknown template.
      if (templateName == null) {
        throw new IllegalArgumentException(String.format(
            "The cluster.manager.key value %s from %s is not supported in %s.",
            clusterKey, props, clusterPropsFile.getPath()));
      }
      jobSubmitCommand = (String) clusterProps.get(clusterKey + JOB_SUBMIT_KEY_SUFFIX);
      String jobIdPatternString = (String) clusterProps.get(clusterKey
          + JOB_ID_PATTERN_STRING_KEY);
      // Pattern.compile throws NullPointerException if the job-id pattern property is missing, so
      // that property must exist for the configured key.
      this.jobSubmitPattern = Pattern.compile(jobIdPatternString);

      clusterProps.get(clusterKey + JOB_STATUS_KEY_SUFFIX);
      String jobStatusPatternString = (String) clusterProps.get(clusterKey
          + JOB_STATUS_PATTERN_KEY);
      this.jobStatusPattern = Pattern.compile(jobStatusPatternString);
      this.freemarkerConfiguration.setDirectoryForTemplateLoading(templateLocation);
    } catch (IOException e) {
      throw new FrameworkException(e);
    } finally {
      // Runs on every path, so the properties reader is closed even when a lookup or compile step
      // throws.
      IOUtil.closeQuietly(reader);
    }
  }

  @Override
  public void synchronize(List jobIds, long timeout, boolean dispose)
      throws DrmaaException {

  }

  @Override
  public JobInfo wait(String jobId, long timeout) throws DrmaaException {
    return new JobInfo() {

      @Override
      public int getExitStatus() throws DrmaaException {
        return 0;
      }

      @Override
      public String getJobId() throws DrmaaException {
        return null;
      }

      @Override
      public Map getResourceUsage() throws DrmaaException {
        return null;
      }

      @Override
      public String getTerminatingSignal() throws DrmaaException {
        return null;
      }

      @Override
      public boolean hasCoreDump() throws DrmaaException {
        return false;
      }

      @Override
      public boolean hasExited() throws DrmaaException {
        return false;
      }

      @Override
      public boolean hasSignaled() throws DrmaaException {
        return false;
      }

      @Override
      public boolean wasAborted() throws DrmaaException {
        return false;
      }
    };
  }

  /**
   * True when the status pattern occurs anywhere in the output, not only when it matches the whole
   * text.
   */
  public boolean parseStatusOutput(String output) {
    Matcher matcher = this.jobStatusPattern.matcher(output);
    return matcher.find();
  }

  /**
   * Copies one process stream into memory on its own thread; start must precede the wait on the
   * process, and join must return before toString yields the complete text.
   */
  class AsyncStreamReader {
    private Thread delegate;
    private OutputStream fBuffer = null;
    private InputStream fInputStream = null;
    private int maxLine = Integer.MAX_VALUE;

    public AsyncStreamReader(String name, InputStream inputStream) {
      this(name, inputStream, Integer.MAX_VALUE);
    }

    public AsyncStreamReader(String name, InputStream inputStream,
        int maxNumLine) {
      this.fInputStream = inputStream;
      this.fBuffer = new ByteArrayOutputStream();
      this.maxLine = maxNumLine;
      // An exception while reading is rethrown inside this thread and ends it; join still returns,
      // and toString then gives whatever was buffered so far.
      delegate = DaemonThread.factory.newThread(name, new Runnable() {
        @Override
        public void run() {
          try {
            readCommandOutput();
          } catch (Exception ex) {
            throw new RuntimeException(ex);
          }
        }
      });
    }

    public void start() {
      delegate.start();
    }

    public void join() throws InterruptedException {
      delegate.join();
    }

    protected void readCommandOutput() throws IOException {
      BufferedReader bufOut = new BufferedReader(new InputStreamReader(
          fInputStream));
      String line = null;
      PrintStream ps = null;
      boolean bByteArrayBuffer = false;
      if (fBuffer != null) {
        boolean autoFlush = true;
        ps = new PrintStream(fBuffer, autoFlush);
        bByteArrayBuffer = (fBuffer instanceof ByteArrayOutputStream) ? true
            : false;
      }

      int lineCount = 0;
      while ((line = bufOut.readLine()) != null) {
        if (ps != null) {
          if (bByteArrayBuffer) // buffering
          {
            // Lines past maxLine are dropped but still read, so the stream keeps being drained to
            // its end.
            if (maxLine > lineCount) {
              ps.println(line);
            }
          } else
          // redirect
          {
            ps.println(line);
          }
        }
        lineCount++;
      }
      bufOut.close();
    }

    /**
     * Decodes the buffer with the platform default charset; each stored line ends with the line
     * separator that println added.
     */
    public String toString() {
      return fBuffer.toString();
    }
  }

}
