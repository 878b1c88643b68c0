/*
 * Computes the total byte size of all files below a directory on a fork/join pool. Each task adds
 * the lengths of its direct files, forks one subtask per subdirectory, then joins them and adds
 * their sums. Results are stored through AppHelper's cache under the path, so a repeated request
 * within its lifetime returns at once.
 */
package melmerex.apps.filexplorer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

public class DirectorySizeTask extends RecursiveTask<Long>
{
    private final String path;
    public DirectorySizeTask(final String path)
    {
        this.path = path;
    }

    private Long joinSubtasks(final List<DirectorySizeTask> subTasks)
    {
        Long size = 0L;
        for (final DirectorySizeTask subTask : subTasks)
        {
            size = size + subTask.join();
        }
        return size;
    }

    @Override
    protected Long compute()
    {
        // A cached size for this path ends the task without listing the directory.
        if ( AppHelper.getCached(path) != null){

            return AppHelper.getCached(path);
        }
        Long size = 0L;
        final List<DirectorySizeTask> subTasks = new ArrayList<>();
        final File directory = new File(path);
        // A missing path, a plain file or an unlistable directory skips the loop and is cached
        // with size 0.
        if (directory.exists() && directory.listFiles()!=null)
        {
            try {
                for (final File file : directory.listFiles())
                {
                    if (file.isFile())
                    {
                        size = size + file.length();
                    }
                    else if (file.isDirectory())
                    {
                        DirectorySizeTask subDirectorySizeTask = new DirectorySizeTask(file.getAbsolutePath());
                        // Every subtask is forked before any join, so subdirectories are sized in
                        // parallel.
                        subDirectorySizeTask.fork();
                        subTasks.add(subDirectorySizeTask);
                    }
                }
            }
            catch (NullPointerException e) {

            }

        }
        if (subTasks.size() > 50)
        {
            System.out.printf ("%s: %d tasks ran.\n", directory.getAbsolutePath(), subTasks.size());
        }
        size = size + joinSubtasks(subTasks);
        // Every directory level caches its own total, so later requests for a subdirectory hit the
        // cache too.
        AppHelper.putCached(path,size);
        return size;
    }
}
